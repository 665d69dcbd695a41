/*
 * Holds a fixed-size array of Drawables and draws them from the last slot to the first, so slot 0
 * ends up on top. It also finds the Projectile in the highest filled slot. Static helpers pull the
 * text between the first open tag and the first close tag of a name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteStack
{

    public SpriteStack(int size)
    {
        elements = new Drawable[size];
    }

    public final int getWidth() {
        return width;
    }
    
    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setItem(Drawable drawable, int i) {
        elements[i] = drawable;
    }    

    /**
     * Empty slots are skipped, and the first Projectile found from the top index down is returned.
     * Returns null when there is none.
     */
    public final Projectile getCurrent() {
                for (int i = elements.length - 1; i >= 0; i--) {
                    if (elements[i] == null) {
                        continue;
                    }
                    if (elements[i] instanceof Projectile) {
                        return (Projectile) elements[i];
                    }
                }

                return null;
            }

    public final void draw(Graphics g) {
        for (int i = elements.length - 1; i >= 0; i--)
            if (elements[i] != null)
                elements[i].draw(g);

    }

    private Drawable elements[];
    private int width;

    /**
     * Returns an empty string unless both the open and close tags appear.
     */
    public static String extractTag(String xml, String tag) {
        if(xml.indexOf("<" + tag + ">") != -1 && xml.indexOf("</" + tag + ">") != -1) {
            return xml.substring(xml.indexOf("<" + tag + ">") + ("<" + tag + ">").length(), xml.indexOf("</" + tag + ">"));
        }
        
        return "";
    }

    /**
     * Returns 0 when a tag is missing or its text does not parse. For example, tag n in
     * "<n>12</n>" gives 12, and "<n>x</n>" gives 0.
     */
    public static int extractIntTag(String xml, String tag) {
        if(xml.indexOf("<" + tag + ">") != -1 && xml.indexOf("</" + tag + ">") != -1) {
            xml = xml.substring(xml.indexOf("<" + tag + ">") + ("<" + tag + ">").length(), xml.indexOf("</" + tag + ">"));
            
            try {
                return Integer.parseInt(xml);
            } catch (Exception e) {
                // not a number: fall through to 0
            }
        }
        
        return 0;
    }
    
    public SpriteStack()
    {
    }
}
