/*
 * One image tile: type, image address, user, page address and the colour shown while the image
 * loads.
 */
package vr.development.dog.wallpapers.hd;

public class ItemModel {

  final int type;
  final String imageURL;
  final String user;
  final String pageURL;
  final int color;

  ItemModel(int type, String imageURL, String user, String pageURL, int color) {
    this.type = type;
    this.imageURL = imageURL;
    this.user = user;
    this.pageURL = pageURL;
    this.color = color;
  }
}
