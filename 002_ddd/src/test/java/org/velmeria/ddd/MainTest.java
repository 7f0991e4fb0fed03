/*
 * Tests Main through its Swing components, reading downloads from a directory given as a file URL
 * in the ddd.server property. Each test sets the property before building Main over a fresh
 * Loader. It then locates the size combo box and buttons by walking the component tree. The zip
 * test shows that an entry's name can differ from the stub file it was copied from. The remaining
 * tests check that Samenpakken closes the window only when downloads succeed, and that an error
 * dialog keeps it open.
 */
package org.velmeria.ddd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainTest {

	@Test
	public void packsPickedSizeAndTypesFromTheDownloads() throws IOException {
		System.setProperty("ddd.server", "file:" + new File("../stubs").getCanonicalPath());
		Main main = new Main(new Loader());
		find(main, JComboBox.class).get(0).setSelectedItem("26");
		button(main, "Ijsbeker 360ml").doClick();

		ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(main.buildZip()).toPath()));
		// the entry Ijsbeker 360ml.stl is downloaded from the remote Ijsbeker Groot
		String[][] entries = {{"26", "26"}, {"Magnum Classic", "Magnum Classic"}, {"Ijsbeker 360ml", "Ijsbeker Groot"}};
		// Each pair holds the expected entry name, then the stub file under ../stubs/stl whose
		// bytes that entry must equal. The order of the pairs is the order of the entries.
		for (String[] name : entries) {
			ZipEntry entry = zip.getNextEntry();
			assertEquals(name[0] + ".stl", entry.getName());
			assertArrayEquals(Files.readAllBytes(new File("../stubs/stl/" + name[1] + ".stl").toPath()), zip.readAllBytes());
		}
		assertNull(zip.getNextEntry());
		zip.close();
	}

	@Test
	public void failedDownloadsFinishTheLoaderAndSamenpakkenKeepsTheWindowOpen() throws Exception {
		System.setProperty("ddd.server", "file:" + Files.createTempDirectory("leeg"));
		Loader loader = new Loader();
		final Main main = new Main(loader);
		// With no files to download, the loader should still have finished, showing 099 or 100
		// percent.
		assertTrue(find(loader, JTextPane.class).get(0).getText().matches("Even geduld a\\.u\\.b\\. - (099|100)%"));
		main.setVisible(true);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button(main, "Samenpakken").doClick();
			}
		});
		// the error message is a modal dialog: closing it ends the click
		Window dialog = null;
		// Polls all windows for a visible JDialog while Main is still displayable. An early
		// dispose ends the loop with dialog null.
		while (dialog == null && main.isDisplayable())
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					dialog = window;
		assertNotNull(dialog);
		dialog.dispose();
		// Waits until the event thread has drained the queue, so the click returns from its modal
		// dialog before isDisplayable is read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(main.isDisplayable());
	}

	@Test
	public void samenpakkenClosesTheWindow() throws IOException {
		System.setProperty("ddd.server", "file:" + new File("../stubs").getCanonicalPath());
		Main main = new Main(new Loader());
		main.setVisible(true);
		button(main, "Samenpakken").doClick();
		assertFalse(main.isDisplayable());
	}

	/**
	 * Returns the first button with exactly this text, in find's depth-first order. It throws
	 * AssertionError so that a missing button fails the test.
	 */
	private static AbstractButton button(Container root, String text) {
		for (AbstractButton button : find(root, AbstractButton.class))
			if (button.getText().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}
}
