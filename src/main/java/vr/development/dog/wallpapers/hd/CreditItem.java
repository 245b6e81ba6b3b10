/*
 * Holds the source address that the grid's credit row shows and links.
 */
package vr.development.dog.wallpapers.hd;

public class CreditItem {

  final String url;

  CreditItem(String url) {
    this.url = url;
  }
}
