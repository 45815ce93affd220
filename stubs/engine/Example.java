// The start: does the native engine's part, and no more, for the README's example command.
package engine;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.egret.runtime.component.label.TextBitmap;
import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		new AndroidNativePlayer(RuntimeEnvironment.getApplication());
		String font = System.getProperty("font", "fonts/DejaVuSerif.ttf");
		String text = System.getProperty("text", "Hello, world");
		System.out.println("font: " + TextBitmap.loadFont(font));
		TextBitmap label = new TextBitmap();
		label.init(Float.parseFloat(System.getProperty("size", "32")), Float.parseFloat(System.getProperty("padding", "0")),
				Boolean.getBoolean("bold"), Boolean.getBoolean("italic"), font);
		// Texts split by '|' are drawn in turn with the same label; the PNG shows the last one.
		for (String line : text.split("\\|")) {
			System.out.println(line + ": width " + label.getTextWidth(line) + ", line height " + label.getLineHeight()
					+ ", ascent " + label.getTextAscent() + ", cut "
					+ label.cutTextWithWidth(line, Float.parseFloat(System.getProperty("width", "100"))) + " bytes");
			label.generateTextBitmapData(line, Integer.parseUnsignedInt(System.getProperty("color", "ff000000"), 16),
					Boolean.getBoolean("stroke"));
		}
		int w = ShadowTextBitmap.width, h = ShadowTextBitmap.height;
		System.out.println("engine received: " + w + " x " + h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, ShadowTextBitmap.pixels, 0, w);
		ImageIO.write(image, "png", new File(System.getProperty("out", "target/text.png")));
	}
}
