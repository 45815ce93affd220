/*
 * Robolectric tests of TextBitmap that check what ShadowTextBitmap recorded from setBitmapData in
 * place of the native engine. setUp registers the application Context through AndroidNativePlayer
 * before init. It then builds a 32-size label with no padding, bold or italic from the asset font.
 * Tests read measurements directly and read bitmaps through the shadow's static fields.
 */
package org.egret.runtime.component.label;

import static org.junit.Assert.*;

import engine.ShadowTextBitmap;
import java.io.File;
import java.util.Arrays;
import org.egret.runtime.core.AndroidNativePlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextBitmapTest {
	static final String FONT = "fonts/DejaVuSerif.ttf";
	TextBitmap label = new TextBitmap();

	@Before
	public void setUp() {
		new AndroidNativePlayer(RuntimeEnvironment.getApplication());
		// −1 marks that no bitmap reached the engine. The static field outlives each test, so it
		// is reset every time.
		ShadowTextBitmap.width = -1;
		label.init(32, 0, false, false, FONT);
	}

	@Test
	public void loadFontNamesAssetAndAbsoluteFontsAndGivesNullOtherwise() {
		// A relative path loads as an asset and an absolute one as a file. A missing path, or a
		// file that is not a font such as pom.xml, gives null instead of an exception.
		assertEquals("DejaVuSerif", TextBitmap.loadFont(FONT));
		assertEquals("DejaVuSerif", TextBitmap.loadFont(new File("src/test/assets/" + FONT).getAbsolutePath()));
		assertNull(TextBitmap.loadFont("fonts/missing.ttf"));
		assertNull(TextBitmap.loadFont(new File("missing.ttf").getAbsolutePath()));
		assertNull(TextBitmap.loadFont(new File("pom.xml").getAbsolutePath()));
	}

	@Test
	public void styleFromAssetFontHasMetrics() {
		assertTrue(label.getLineHeight() > 0);
		assertTrue(label.getTextAscent() > 0);
		// Height of single-line text equals line height whatever the characters.
		assertEquals(label.getLineHeight(), label.getTextHeight("x"), 0);
		TextBitmap absolute = new TextBitmap();
		absolute.init(32, 0, false, false, new File("src/test/assets/" + FONT).getAbsolutePath());
		// The same font loaded as an asset and by absolute path must measure identically.
		assertEquals(absolute.getTextWidth("Hello"), label.getTextWidth("Hello"), 0);
	}

	@Test
	public void longerTextMeasuresWider() {
		assertTrue(label.getTextWidth("Hello") > label.getTextWidth("Hell"));
	}

	@Test
	public void cutGivesUtf8ByteLengthOfPrefixThatFits() {
		// Each € is 3 UTF-8 bytes, and a width of two € plus 1 fits two characters but not three,
		// so the result is 6 bytes, not 2 characters.
		assertEquals(6, label.cutTextWithWidth("€€€€", label.getTextWidth("€€") + 1));
	}

	@Test
	public void drawnTextReachesEngineOpaqueAndEmptyTextNothing() {
		label.generateTextBitmapData("", 0xff0000ff, false);
		assertEquals(-1, ShadowTextBitmap.width);
		// The half-alpha red must arrive as opaque 0xffff0000. The width matching "H H" shows the
		// tab is drawn as a space.
		label.generateTextBitmapData("H\tH", 0x80ff0000, false);
		assertEquals(Math.round(label.getTextWidth("H H")), ShadowTextBitmap.width);
		assertEquals(Math.round(label.getLineHeight()), ShadowTextBitmap.height);
		assertTrue(Arrays.stream(ShadowTextBitmap.pixels).anyMatch(p -> p == 0xffff0000));
	}

	@Test
	public void strokePaddingWidensBitmapButEmptyTextStillHandsNothing() {
		// A padding of 6 must add 6 to both bitmap dimensions, yet empty text still calls nothing.
		label.init(32, 6, true, true, FONT);
		label.generateTextBitmapData("", 0xff000000, true);
		assertEquals(-1, ShadowTextBitmap.width);
		label.generateTextBitmapData("Stroke", 0xff000000, true);
		assertEquals(Math.round(label.getTextWidth("Stroke")) + 6, ShadowTextBitmap.width);
		assertEquals(Math.round(label.getLineHeight()) + 6, ShadowTextBitmap.height);
	}

	@Test
	public void shorterTextKeepsNothingOfPrevious() {
		label.generateTextBitmapData("Hello", 0xffff0000, false);
		label.generateTextBitmapData("Hi", 0xff0000ff, false);
		// Blue has no bits in the red mask, so any leftover red from "Hello" would fail the test;
		// the shared bitmap must be cleared between draws.
		assertTrue(Arrays.stream(ShadowTextBitmap.pixels).noneMatch(p -> (p & 0xff0000) != 0));
	}
}
