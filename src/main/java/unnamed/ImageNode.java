/*
 * Singly linked list node that pairs an image with a text label.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageNode {

	public Image icon;
	public String label;

	// Linked-list pointer
	public ImageNode next;
}
