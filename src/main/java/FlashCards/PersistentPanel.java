/*
 * Panel that paints its image, if one is set, scaled to fit inside the panel with its aspect ratio
 * kept. The image is centred horizontally and aligned to the top. Whatever the image leaves
 * uncovered keeps the normal panel background.
 */
package FlashCards;

class PersistentPanel extends javax.swing.JPanel
{  
   java.awt.Image img;  
   
   public void paintComponent(java.awt.Graphics g)
   {  
      super.paintComponent(g); 

      if(img != null)
      {
         int width  = getSize().width;
         int height = getSize().height;

         // Whichever side is the tighter fit limits the size: a 400x200 panel (ratio 2) and a
         // 300x100 image (ratio 3) give height 400/3 = 133, width 400 and x = 0.
         double panelRatio = (double) width / height;
         double imageRatio = (double) img.getWidth(null) / img.getHeight(null);

         // Fit the image inside the panel keeping its aspect ratio
         if (panelRatio < imageRatio) height = (int) (width / imageRatio);
         else                         width  = (int) (height * imageRatio);

         // Center horizontally
         int x = (getSize().width - width) / 2;

         g.drawImage(img, x, 0,
    		         width, height,
    		         java.awt.Color.black, 
    		         this );
      }
   }  
}
