package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ImageLoader class stores images for reuse in other parts of the game.
 */
public final class ImageLoader {
    /**
     * A singly linked list with the newest entry first; entries are never removed.
     */
    static ImageNode cache = null;

    /**
     * Loads an image from the cache, adding the image to the
     * cache if it is not already cached.
     *
     * @param fileName  File name of the image to load
     * @param isRGB     Whether a separate mutable copy is neccessary
     *                  to change pixel values
     * @return Image, or null if the image could not be loaded
     */
    public static final Image loadImage(String fileName, boolean isRGB) {
        // Check if the image is already cached
        ImageNode node = cache;
        Image image = null;

        while (node != null) {
            // Keys are upper-cased and trimmed, so names differing only in case or outer spaces
            // share one entry. A hit returns what was stored first, whatever isRGB is now.
            if (fileName.toUpperCase().trim().compareTo(node.label) == 0)
                return node.icon;

            node = node.next;
        }

        // The image was not found in the cache, so create it
        try {
            image = Image.createImage(fileName);
            System.gc();
        }
        // ignore
        catch (Exception e) {
            // Failures are not cached, so a missing file is retried on every call.
            return null;
        }

        // The image was successfully loaded, so add it to the cache
        node = new ImageNode();

        node.label = fileName.toUpperCase().trim();
        // If isRGB is true, create a mutable copy of the image
        if (isRGB) {
            // Image.createImage(w, h) gives a blank mutable image; drawing the loaded image into
            // it makes a copy whose pixels can be changed.
            node.icon = Image.createImage(image.getWidth(), image.getHeight());
            node.icon.getGraphics().drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else
            node.icon = image;

        node.next = ImageLoader.cache;
        ImageLoader.cache = node;

        return node.icon;
    }
}
