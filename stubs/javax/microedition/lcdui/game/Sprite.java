/*
 * Stand-in for MicroEmulator's javax.microedition.lcdui.game.Sprite, written from the MIDP 2.0
 * contract with only the members that the game calls. MicroEmulator's own collidesWith(Sprite, true)
 * throws IllegalArgumentException when the sprite it is called on shows a frame other than 0 (it
 * looks for frame n in row n, not in column n), in every version served. This class extends
 * MicroEmulator's Layer, so its LayerManager paints it; it must stand before MicroEmulator's jar on
 * the class path, and it is not part of the MIDlet suite jar.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;

	private Image image;
	private int columns, frameCount, frame, transform;
	private int collX, collY, collWidth, collHeight;

	public Sprite(Image image) {
		this(image, image.getWidth(), image.getHeight());
	}

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		setImage(image, frameWidth, frameHeight);
	}

	/** Frames run left to right, then top to bottom; the current frame is kept if it still exists. */
	public void setImage(Image image, int frameWidth, int frameHeight) {
		// Frame sizes that do not divide the image are not rejected here, unlike MIDP, which
		// throws IllegalArgumentException.
		this.image = image;
		columns = image.getWidth() / frameWidth;
		frameCount = columns * (image.getHeight() / frameHeight);
		if (frame >= frameCount) {
			frame = 0;
		}
		setSize(frameWidth, frameHeight);
		defineCollisionRectangle(0, 0, frameWidth, frameHeight);
	}

	/** The rectangle is given in the untransformed frame. */
	public void defineCollisionRectangle(int x, int y, int width, int height) {
		collX = x;
		collY = y;
		collWidth = width;
		collHeight = height;
	}

	/**
	 * No range check in this stub; MIDP's setFrame throws IndexOutOfBoundsException for an index
	 * outside the frame sequence.
	 */
	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void nextFrame() {
		frame = (frame + 1) % frameCount;
	}

	/** The reference pixel, the frame's top left pixel, keeps its place on the screen. */
	public void setTransform(int transform) {
		setPosition(getX() + refX(this.transform) - refX(transform), getY()
				+ refY(this.transform) - refY(transform));
		this.transform = transform;
	}

	private int refX(int transform) {
		return transform == TRANS_MIRROR ? getWidth() - 1 : 0;
	}

	private int refY(int transform) {
		return transform == TRANS_MIRROR_ROT180 ? getHeight() - 1 : 0;
	}

	public final void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(image, (frame % columns) * getWidth(), (frame / columns)
					* getHeight(), getWidth(), getHeight(), transform, getX(),
					getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Both sprites must be visible and their collision rectangles must meet; at pixel level, an
	 * opaque pixel of each current frame must also lie on the same screen pixel inside that area.
	 */
	public final boolean collidesWith(Sprite s, boolean pixelLevel) {
		if (!isVisible() || !s.isVisible()) {
			return false;
		}
		int left = Math.max(collLeft(), s.collLeft());
		int top = Math.max(collTop(), s.collTop());
		int width = Math.min(collLeft() + collWidth, s.collLeft() + s.collWidth) - left;
		int height = Math.min(collTop() + collHeight, s.collTop() + s.collHeight) - top;
		if (width <= 0 || height <= 0) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = pixels(left, top, width, height);
		int[] other = s.pixels(left, top, width, height);
		for (int i = 0; i < mine.length; i++) {
			if ((mine[i] >>> 24) != 0 && (other[i] >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	/** The collision rectangle's left edge on the screen, with the transform applied. */
	private int collLeft() {
		return getX() + (transform == TRANS_MIRROR ? getWidth() - collX - collWidth : collX);
	}

	private int collTop() {
		return getY() + (transform == TRANS_MIRROR_ROT180 ? getHeight() - collY - collHeight : collY);
	}

	/** ARGB pixels of the current frame, as shown, in a screen area that lies inside the frame. */
	private int[] pixels(int x, int y, int width, int height) {
		boolean flipX = transform == TRANS_MIRROR;
		boolean flipY = transform == TRANS_MIRROR_ROT180;
		int fx = x - getX();
		int fy = y - getY();
		if (flipX) {
			fx = getWidth() - fx - width;
		}
		if (flipY) {
			fy = getHeight() - fy - height;
		}
		int[] frameRgb = new int[width * height];
		image.getRGB(frameRgb, 0, width, (frame % columns) * getWidth() + fx,
				(frame / columns) * getHeight() + fy, width, height);
		int[] shown = new int[width * height];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				shown[j * width + i] = frameRgb[(flipY ? height - 1 - j : j) * width
						+ (flipX ? width - 1 - i : i)];
			}
		}
		return shown;
	}
}
