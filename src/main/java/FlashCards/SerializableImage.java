package FlashCards;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Makes an AWT Image serializable by writing its size and int pixels; readObject rebuilds the
 * image from them.
 */
class SerializableImage implements Serializable 
{

	private transient Image im; // Serialized manually as size and pixels

	private void writeObject(ObjectOutputStream out) throws IOException 
	{
		out.defaultWriteObject();

		// -1 for width and height grabs the whole image. true forces the default RGB model, so the
		// pixels come back as the int array readObject casts to.
		PixelGrabber pg = new PixelGrabber(im, 0, 0, -1, -1, true); // Grabs the pixels from an Image

		try 
		{
			pg.grabPixels(); 
		} 
		catch (InterruptedException e){}

		Object pixels = pg.getPixels();

		// The size is written before the pixels, and readObject reads them in that same order.
		out.writeObject(getSize());
		out.writeObject(pixels);
	}

	public Dimension getSize()
	{
		return new Dimension(im.getWidth(null), im.getHeight(null));
	}
	
	private void readObject(ObjectInputStream in) throws IOException 
	{
		try 
		{
			in.defaultReadObject();

			Dimension dim = (Dimension) in.readObject(); // Read the dimension of the image

			int[] pixels = (int[]) in.readObject(); // Read the array of pixels

			// Scan size equals width, so the pixels are read row by row with no padding.
			im = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(dim.width, dim.height, pixels, 0, dim.width)); // Convert the pixels to an image

		} 
		catch (ClassNotFoundException e) {throw new IOException();}
	}
}
