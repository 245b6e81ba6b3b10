/*
 * Holds what an error row shows: a title, a message in HTML, an image resource and the gravity of
 * the message text.
 */
package vr.development.dog.wallpapers.hd;

public class ErrorItem {

  final String title;
  final String message;
  final int imageRes;
  final int gravity;

  ErrorItem(String title, String message, int imageRes, int gravity) {
    this.title = title;
    this.message = message;
    this.imageRes = imageRes;
    this.gravity = gravity;
  }
}
