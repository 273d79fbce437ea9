/*
 * Singly linked list node that holds one x and y position.
 */
package unnamed;

public class LinkNode {

	public int posX, posY;

	// Linked-list pointer
	public LinkNode next;
}
