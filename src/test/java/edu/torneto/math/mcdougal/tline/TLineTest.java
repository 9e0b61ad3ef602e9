/*
 * Drives TLine's real Swing windows: each test opens a graph, works its menus and dialogs on the
 * event thread, and checks the result in the pixels of a 2048 by 1024 PNG the graph saves, or of a
 * screen capture. Graph coordinates become pixels by finding the graph rectangle's border in the
 * image. Every window is disposed after each test, so lookups for a showing frame or dialog find
 * only the current test's windows. main lets one test run the program in a child JVM and quit it
 * from its File menu.
 */
package edu.torneto.math.mcdougal.tline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.torneto.math.mcdougal.parsemath.ParseMathTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs real windows; needs a display (xvfb-run -a).
 */
public class TLineTest {
	/**
	 * Like Runnable, but it may throw checked exceptions, so test bodies can run on the event
	 * thread.
	 */
	private interface Action {
		void run() throws Exception;
	}

	private static final int WHITE = Color.WHITE.getRGB(), BLACK = Color.BLACK.getRGB();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeWindows() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Started in a child java by the File menu's test: opens the program's window, then chooses
	 * File > Exit.
	 */
	public static void main(String[] args) throws Exception {
		TLine.main(args);
		onEdt(() -> item(find(Frame.getFrames()[0], TLine.class).get(0), "Exit").doClick());
	}

	private static void onEdt(Action a) throws Exception {
		// invokeAndWait blocks until the action has run; a wrapped exception comes back to the
		// test thread through invokeAndWait and fails the test.
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Depth-first search that returns every descendant of the given type, nested ones included, in
	 * container order; c itself is not tested.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(find((Container) k, type));
		}
		return found;
	}

	private static TLine open(String f) throws Exception {
		TLine t = new TLine(f);
		onEdt(() -> t.makeWindow());
		return t;
	}

	private static JMenuItem item(TLine t, String name) {
		// Only items directly under the menu bar's menus are searched, not items inside submenus,
		// and the first exact text match wins.
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(t);
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(name))
					return (JMenuItem) c;
		throw new AssertionError("no menu item " + name);
	}

	/** Chooses a menu item whose action opens a modal dialog, without waiting for it. */
	private static void choose(TLine t, String name) {
		// invokeLater returns at once, so the test thread can find and answer the dialog while
		// doClick is blocked inside the modal dialog.
		SwingUtilities.invokeLater(item(t, name)::doClick);
	}

	private static JDialog dialog(String title) throws Exception {
		// Polls every 50 ms, up to 200 times (about ten seconds), for a showing JDialog with
		// exactly this title.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()
						&& title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Types the values into the dialog's text fields in order and presses OK; returns the texts the
	 * dialog showed.
	 */
	private static String answer(String title, String... values) throws Exception {
		JDialog d = dialog(title);
		StringBuilder shown = new StringBuilder();
		onEdt(() -> {
			// Labels come first, then each field's text before it is overwritten, so callers can
			// check the message or the old values shown; fields beyond the given values keep their
			// text.
			for (JLabel l : find(d, JLabel.class))
				shown.append(l.getText()).append('\n');
			List<JTextComponent> fields = find(d, JTextComponent.class);
			for (int i = 0; i < fields.size(); i++) {
				shown.append(fields.get(i).getText()).append('\n');
				if (i < values.length)
					fields.get(i).setText(values[i]);
			}
			for (JButton b : find(d, JButton.class))
				if (b.getText().equals("OK"))
					b.doClick();
		});
		// A second empty pass on the event thread lets events queued by the OK click run before
		// answer returns.
		onEdt(() -> {});
		return shown.toString();
	}

	private BufferedImage png(TLine t) throws Exception {
		File file = folder.newFile();
		onEdt(() -> t.save(file, 2048, 1024));
		return ImageIO.read(file);
	}

	/** The pixel of graph point (x, y), found from the border of the graph rectangle in img. */
	private static int[] at(BufferedImage img, TLine t, double x, double y) {
		// Row 2 is taken as the top border and the last column as the right border: x1 walks left
		// along row 2 until the next pixel is white (the left edge), and y2 walks down the last
		// column to the bottom edge.
		int x1 = img.getWidth() - 1, x2 = x1, y1 = 2, y2 = y1;
		while (img.getRGB(x1 - 1, y1) != WHITE)
			x1--;
		while (img.getRGB(x2, y2 + 1) != WHITE)
			y2++;
		// A linear map with y flipped: with xmin -2, xmax 2, x1 = 100 and x2 = 2047, x = 0 gives
		// 0.5 * 1947 = 973.5, which rounds to 974, so column 1074.
		return new int[] {
				x1 + (int) Math.round((x - t.getXMin()) / (t.getXMax() - t.getXMin()) * (x2 - x1)),
				y1 + (int) Math.round((t.getYMax() - y) / (t.getYMax() - t.getYMin()) * (y2 - y1)) };
	}

	/** Whether the pixel p or one beside it has the color c. */
	private static boolean near(BufferedImage img, int[] p, Color c) {
		// Checks the 3x3 block around p, so a curve one pixel away from the computed point still
		// counts.
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if (img.getRGB(p[0] + dx, p[1] + dy) == c.getRGB())
					return true;
		return false;
	}

	private static int count(BufferedImage img, Color c, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (img.getRGB(x, y) == c.getRGB())
					n++;
		return n;
	}

	@Test
	public void startGraphsTheCubic() throws Exception {
		onEdt(() -> TLine.main(new String[0]));
		JFrame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				frame = (JFrame) f;
		assertEquals("TLine 2.0", frame.getTitle());
		assertEquals(640, frame.getWidth());
		assertEquals(480, frame.getHeight());
		TLine t = find(frame, TLine.class).get(0);
		BufferedImage img = png(t);
		// (-0.5, 0.375) lies on x*(x-1)*(x+1), which the default window should draw in black; (0,
		// 1.5) lies on the blue y axis.
		assertTrue(near(img, at(img, t, -0.5, 0.375), Color.BLACK));
		assertTrue(near(img, at(img, t, 0, 1.5), Color.BLUE));
		int[] corner = at(img, t, -2, -2);
		// There must be black marks outside the graph rectangle, both to its left and below it.
		assertTrue(count(img, Color.BLACK, 0, 0, corner[0] - 1, corner[1]) > 0);
		assertTrue(count(img, Color.BLACK, 0, corner[1] + 1, 2048, 1024) > 0);
	}

	@Test
	public void changeFunctionKeepsTheOldOneOnParseErrors() throws Exception {
		TLine t = open("x*(x-1)*(x+1)");
		choose(t, "Change Function");
		// The field first shows the current formula; the constant 1 then puts (0, 1) on the curve.
		assertTrue(answer("Change Function", "1").contains("x*(x-1)*(x+1)\n"));
		BufferedImage img = png(t);
		assertTrue(near(img, at(img, t, 0, 1), Color.BLACK));
		choose(t, "Change Function");
		// 2x fails to parse, an error dialog follows, and the previous function 1 is still drawn.
		assertTrue(answer("Change Function", "2x").contains("1\n"));
		assertTrue(answer("Parse Exception:  ").contains("Need operation before:  x"));
		img = png(t);
		assertTrue(near(img, at(img, t, 0, 1), Color.BLACK));
		// Where f is undefined or far off the window, no line is drawn into the picture.
		choose(t, "Change Function");
		answer("Change Function", "sqrt(x)");
		img = png(t);
		assertFalse(near(img, at(img, t, 0, 1.5), Color.BLACK));
		choose(t, "Change Function");
		answer("Change Function", "exp(20*x)");
		img = png(t);
		// exp(20x) is far above the window from x = 0.5 on (exp(10) is about 22026), so this box
		// must hold no black pixel.
		int[] from = at(img, t, 0.5, 1.9), to = at(img, t, 1.9, -1.9);
		assertEquals(0, count(img, Color.BLACK, from[0], from[1], to[0], to[1]));
	}

	@Test
	public void changeViewResamplesOrKeepsTheWindow() throws Exception {
		TLine t = open("1");
		choose(t, "Change View");
		// The fields are xmin, xmax, ymin and ymax, each evaluated as a constant expression such
		// as 1+sin(3).
		answer("Change View", "2", "4", "0", "1+sin(3)");
		assertEquals(2, t.getXMin(), 0);
		assertEquals(1 + Math.sin(3), t.getYMax(), 0);
		BufferedImage img = png(t);
		assertTrue(near(img, at(img, t, 3, 1), Color.BLACK));
		choose(t, "Change View");
		// Only xmin is replaced each time; a nonconstant value and xmin 5 above xmax 4 are both
		// rejected, and xmin stays 2.
		answer("Change View", "x");
		assertTrue(answer("Window Error").contains("Nonconstant expression."));
		choose(t, "Change View");
		answer("Change View", "5");
		assertTrue(answer("Window Error").contains("Need xmin < xmax"));
		assertEquals(2, t.getXMin(), 0);
	}

	@Test
	public void autoscaleFitsTheCurve() throws Exception {
		TLine t = open("x^2");
		onEdt(item(t, "Autoscale Y")::doClick);
		// x^2 spans 0 to 4 here; the minimum gets a tolerance because the sampled x values need
		// not include 0 exactly.
		assertEquals(0, t.getYMin(), 1e-5);
		assertEquals(4, t.getYMax(), 0);
		TLine constant = open("3");
		onEdt(item(constant, "Autoscale Y")::doClick);
		// A constant gives a zero-height range, which becomes one unit on each side: 3 gives 2 to
		// 4.
		assertEquals(2, constant.getYMin(), 0);
		assertEquals(4, constant.getYMax(), 0);
	}

	@Test
	public void showAxesHidesTheAxes() throws Exception {
		TLine t = open("x");
		assertTrue(count(png(t), Color.BLUE, 0, 0, 2048, 1024) > 0);
		onEdt(item(t, "Show Axes")::doClick);
		assertEquals(0, count(png(t), Color.BLUE, 0, 0, 2048, 1024));
	}

	@Test
	public void clickAndDragDrawTheTangent() throws Exception {
		TLine t = open("x^2");
		Robot robot = new Robot();
		robot.waitForIdle();
		// The erased tangent can leave gaps in the graph's border, so points are found on the first
		// picture.
		BufferedImage first = screen(robot, t);
		int[] oldPoint = at(first, t, -1.25, 1.5), newPoint = at(first, t, 1.25, 1.5);
		int left = at(first, t, -1, 0)[0], right = at(first, t, 1, 0)[0];
		// The tangent at -1 is y = -2x-1 and the one at 1 is y = 2x-1.
		onEdt(() -> t.mouseClicked(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, left, 9, 1, false)));
		assertTrue(near(screen(robot, t), oldPoint, Color.RED));
		onEdt(() -> t.mouseDragged(new MouseEvent(t, MouseEvent.MOUSE_DRAGGED, 0, 0, right, 9, 1, false)));
		BufferedImage screen = screen(robot, t);
		assertFalse(near(screen, oldPoint, Color.RED));
		assertTrue(near(screen, newPoint, Color.RED));
	}

	private static BufferedImage screen(Robot robot, TLine t) throws Exception {
		// Flushes drawing and waits for the event queue, then 200 ms more, before capturing only
		// the TLine's area on screen.
		Toolkit.getDefaultToolkit().sync();
		robot.waitForIdle();
		robot.delay(200);
		return robot.createScreenCapture(new Rectangle(t.getLocationOnScreen(), t.getSize()));
	}

	@Test
	public void fileMenuOpensClosesAndExits() throws Exception {
		TLine t = open("x^2");
		choose(t, "Change View");
		answer("Change View", "-1", "1", "0", "3");
		// New opens a second window; its TLine is the one that is not t, and its PNG must match
		// t's pixel for pixel, function and view included.
		onEdt(item(t, "New")::doClick);
		TLine copy = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && find(f, TLine.class).get(0) != t)
				copy = find(f, TLine.class).get(0);
		BufferedImage a = png(t), b = png(copy);
		assertArrayEquals(a.getRGB(0, 0, 2048, 1024, null, 0, 2048),
				b.getRGB(0, 0, 2048, 1024, null, 0, 2048));
		onEdt(item(copy, "Close")::doClick);
		assertFalse(copy.isShowing());
		assertTrue(t.isShowing());
		// The child runs main above and must print nothing and exit with 0 after File > Exit.
		assertEquals("0\n", ParseMathTest.run("", TLineTest.class.getName()));
	}

	@Test
	public void saveWritesThePngOrSaysItFailed() throws Exception {
		TLine t = open("1");
		File file = new File(folder.getRoot(), "graph.png");
		save(t, file);
		BufferedImage img = ImageIO.read(file);
		assertEquals(2048, img.getWidth());
		assertEquals(1024, img.getHeight());
		// The curve reaches the right border of the graph rectangle.
		assertEquals(BLACK, img.getRGB(2046, at(img, t, 2, 1)[1]));
		// The parent folder does not exist, so the write fails and an error dialog appears.
		save(t, new File(folder.getRoot(), "missing/graph.png"));
		assertTrue(answer("Error").contains("Save failed."));
	}

	private static void save(TLine t, File file) throws Exception {
		choose(t, "Save");
		JDialog d = dialog("Save As...");
		onEdt(() -> {
			JFileChooser chooser = find(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Waits on the event thread so the file is written before it is read.
		onEdt(() -> {});
	}

	@Test
	public void helpShowsItsTexts() throws Exception {
		TLine t = open("x");
		choose(t, "Supported Functions");
		assertTrue(answer("Supported Functions").contains("abs, acos, asin"));
		choose(t, "Notes");
		assertTrue(answer("Notes").contains("1+sin(3) is a perfectly valid value for ymax"));
		choose(t, "About");
		assertTrue(answer("About").contains("TLine 2.0"));
	}
}
