/*
 * Checks sprite data parsing, animation stepping, painting and palette-recoloured image loading
 * against the game's bundled resources. pixel reads one pixel with getRGB and masks off alpha so
 * colours compare as 0xRRGGBB.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest
{
    @Before
    public void setUp()
    {
        Game.start();
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void spriteDataParsesRegionsFramesAndAnimations()
    {
        // readSprite is given null as its first argument here, and returns null for a missing crd
        // file.
        SpriteData data = AppConfig.readSprite(null, "/enemy.crd");
        assertEquals(1, data.setCount);
        assertEquals(14, data.regions[0][1].width);
        assertEquals(5, data.frameCount);
        assertFalse(data.frames[0].attacking);
        assertEquals(-3, data.frames[0].attackBox.x);
        assertEquals(28, data.frames[0].bodyBox.height);
        assertTrue(data.frames[2].attacking);
        assertEquals(-30, data.frames[2].attackBox.x);
        assertEquals(2, data.frames[2].count);
        assertEquals(5, data.frames[4].partTransforms[0]);
        assertEquals(44, data.animCount);
        // Animation 14 lists frames 0, 2, 0, 0, so one animation can repeat a frame.
        assertArrayEquals(new short[] { 0, 2, 0, 0 }, data.anims[14].frameIds);
        assertNull(AppConfig.readSprite(null, "/none.crd"));
    }

    @Test
    public void animatedSpriteLoadsStepsAndPaints()
    {
        // A PNG path puts the sprite on spriteArchive; the bg.mid case at the end switches the
        // shared static resources to animArchive.
        AnimatedSprite sprite = new AnimatedSprite("/body.png", "/fire.crd", false);
        assertSame(AppConfig.spriteArchive, AnimatedSprite.resources);
        assertEquals(44, sprite.anims.length);
        // From animation 24 the attacking frame shows after two updates, and the fourth update
        // wraps frameIndex back to 0.
        sprite.startAnim = 24;
        sprite.update();
        sprite.update();
        assertTrue(sprite.currentFrame.attacking);
        sprite.update();
        sprite.update();
        assertEquals(0, sprite.frameIndex);

        Image canvas = Image.createImage(40, 40);
        // Painting anchored at 20,35 in a 40 by 40 image colours the pixel at 20,20, above the
        // anchor.
        sprite.paint(canvas.getGraphics(), 20, 35);
        assertEquals(0x3060D0, pixel(canvas, 20, 20));

        // A limited loop restarts that many times, then stays past the end on its last frame.
        sprite.loopsLeft = 1;
        for (int i = 0; i < 8; i++)
        {
            sprite.update();
        }
        assertEquals(0, sprite.loopsLeft);
        assertEquals(4, sprite.frameIndex);
        assertSame(sprite.frames[0], sprite.currentFrame);

        new AnimatedSprite("/bg.mid", "/none.crd", false);
        assertSame(AppConfig.animArchive, AnimatedSprite.resources);
    }

    @Test
    public void aPaletteFileRecoloursAPng()
    {
        assertEquals(0xB03020, pixel(DeviceInfo.loadImage("/gui.png", null), 4, 4));
        // The blue.plt palette changes the colour at 4,4, and readLengthPrefixedBytes gives its 7
        // data bytes.
        assertEquals(0x20B0B0, pixel(DeviceInfo.loadImage("/gui.png", "/blue.plt"), 4, 4));
        assertEquals(7, DeviceInfo.readLengthPrefixedBytes("/blue.plt").length);
        assertEquals(84, DeviceInfo.readResourceBytes("/gui.png").length);
        // readResourceBytes returns null both for a bare slash and for a missing file.
        assertNull(DeviceInfo.readResourceBytes("/"));
        assertNull(DeviceInfo.readResourceBytes("/none.png"));
    }
}
