/*
 * Builds a small Swing tool that bundles a chosen size model and chosen type models into one zip.
 * The constructor creates a temp work folder with "diameters" and "typen" subfolders, downloads 25
 * STL files into it while a Loader window shows progress, and then lays out a size combo box, nine
 * type checkboxes and a button. Pressing the button calls buildZip, which zips the current
 * dimensionFile plus one file per checked box, then opens Explorer on the result and closes the
 * frame. The work folder must exist before any download or setDimensionFile call, because both
 * build paths from workDir.
 */
package org.velmeria.ddd;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main extends JFrame implements ItemListener { 

	/**
	 * Matches the 25 downloadFile calls in the constructor (16 sizes plus 9 types), so each call
	 * advances the loader by 100/25 = 4 percent.
	 */
	private int FILE_COUNT = 25;
	
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor and read by downloadFile, buildZip and setDimensionFile to build
	 * every path.
	 */
	private static Path workDir;
	/**
	 * Path of the size model to zip, kept in step with the combo box selection.
	 */
	private Path dimensionFile;

	private JButton buttonSelect = new JButton("Samenpakken");

	private JCheckBox chkBox1 = new JCheckBox("Magnum Classic");
	private JCheckBox chkBox2 = new JCheckBox("Standaard");
	private JCheckBox chkBox3 = new JCheckBox("Cornetto");
	private JCheckBox chkBox4 = new JCheckBox("Cornetto Mini");
	private JCheckBox chkBox5 = new JCheckBox("Cornetto Groot");
	private JCheckBox chkBox6 = new JCheckBox("Calippo");
	private JCheckBox chkBox7 = new JCheckBox("Ijsbeker 130ml");
	private JCheckBox chkBox8 = new JCheckBox("Ijsbeker 245ml");
	private JCheckBox chkBox9 = new JCheckBox("Ijsbeker 360ml");

	/**
	 * Each item names one of the 16 files downloaded into "diameters", so "14" selects
	 * diameters/14.stl.
	 */
	private JComboBox<String> dimension = new JComboBox<String>(new String [] {"11", "12", "13", "14", "15", "16","17", "18", "19","20", "21", "22","23", "24", "25","26"});

	private JTextPane text = new JTextPane();
	private JTextPane text2 = new JTextPane();

	/**
	 * buildZip finds each type model by a box's label, and this list order sets both the panel
	 * order and the zip entry order.
	 */
	private List<JCheckBox> boxes = new ArrayList<JCheckBox>();
	
	private Loader loader;

	/**
	 * Runs on the event thread and downloads every file before returning, so the frame appears
	 * only after all 25 downloads have finished or failed.
	 */
	public Main(Loader l) {
		
		super("Ijsjeshulp Selector 3000");
		setLayout (new FlowLayout(FlowLayout.LEFT, 10, 10));

		loader = l;
		
		boxes.add(chkBox1);
		boxes.add(chkBox2);
		boxes.add(chkBox3);
		boxes.add(chkBox4);
		boxes.add(chkBox5);
		boxes.add(chkBox6);
		boxes.add(chkBox7);
		boxes.add(chkBox8);
		boxes.add(chkBox9);

		try {
			workDir = Files.createTempDirectory("ijsjeshulp");
			Files.createDirectory(Paths.get(workDir+"/diameters"));
			Files.createDirectory(Paths.get(workDir+"/typen"));
			// deleteOnExit deletes in the reverse order of these calls and only empty folders: the
			// downloads go first, then the subfolders, then workDir unless Resultaat.zip is in it.
			workDir.toFile().deleteOnExit();
			new File(workDir+"/diameters").deleteOnExit();
			new File(workDir+"/typen").deleteOnExit();
		} catch (IOException e1) {}

		downloadFile("https://files.example/stl/11.stl?dl=1", "diameters/11.stl");
		downloadFile("https://files.example/stl/12.stl?dl=1", "diameters/12.stl");
		downloadFile("https://files.example/stl/13.stl?dl=1", "diameters/13.stl");
		downloadFile("https://files.example/stl/14.stl?dl=1", "diameters/14.stl");
		downloadFile("https://files.example/stl/15.stl?dl=1", "diameters/15.stl");
		downloadFile("https://files.example/stl/16.stl?dl=1", "diameters/16.stl");
		downloadFile("https://files.example/stl/17.stl?dl=1", "diameters/17.stl");
		downloadFile("https://files.example/stl/18.stl?dl=1", "diameters/18.stl");
		downloadFile("https://files.example/stl/19.stl?dl=1", "diameters/19.stl");
		downloadFile("https://files.example/stl/20.stl?dl=1", "diameters/20.stl");
		downloadFile("https://files.example/stl/21.stl?dl=1", "diameters/21.stl");
		downloadFile("https://files.example/stl/22.stl?dl=1", "diameters/22.stl");
		downloadFile("https://files.example/stl/23.stl?dl=1", "diameters/23.stl");
		downloadFile("https://files.example/stl/24.stl?dl=1", "diameters/24.stl");
		downloadFile("https://files.example/stl/25.stl?dl=1", "diameters/25.stl");
		downloadFile("https://files.example/stl/26.stl?dl=1", "diameters/26.stl");

		downloadFile("https://files.example/stl/Calippo.stl?dl=1", "typen/Calippo.stl");
		downloadFile("https://files.example/stl/Cornetto%20Groot.stl?dl=1", "typen/Cornetto Groot.stl");
		downloadFile("https://files.example/stl/Cornetto%20Mini.stl?dl=1", "typen/Cornetto Mini.stl");
		downloadFile("https://files.example/stl/Cornetto.stl?dl=1", "typen/Cornetto.stl");
		// The cup models are saved under the checkbox labels rather than the link names, because
		// buildZip rebuilds each file name from a label.
		downloadFile("https://files.example/stl/Ijsbeker%20Groot.stl?dl=1", "typen/Ijsbeker 360ml.stl");
		downloadFile("https://files.example/stl/Ijsbeker%20Klein.stl?dl=1", "typen/Ijsbeker 130ml.stl");
		downloadFile("https://files.example/stl/Ijsbeker%20Middel.stl?dl=1", "typen/Ijsbeker 245ml.stl");
		downloadFile("https://files.example/stl/Magnum%20Classic.stl?dl=1", "typen/Magnum Classic.stl");
		downloadFile("https://files.example/stl/Standaard.stl?dl=1", "typen/Standaard.stl");

		// Points dimensionFile at the first item, "11", so a zip can be built before the user
		// touches the combo box.
		setDimensionFile(dimension.getItemAt(0));
		dimension.setEditable(false);
		
		// Starts with one type checked; with none checked the zip holds only the size model.
		chkBox1.setSelected(true);

		text.setText("Kies uw duimmaat [in mm]:");
		text.setEditable(false);

		text2.setText("Selecteer ijstypen:");
		text2.setEditable(false);

		buttonSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					String zip = buildZip();
					// Without a zip the frame stays open, so the user can change the choice and try again.
					if(zip == null) {
						JOptionPane.showMessageDialog(Main.this, "Resultaat.zip kon niet gemaakt worden.", "Samenpakken", JOptionPane.ERROR_MESSAGE);
						return;
					}
					// explorer.exe /select opens a Windows Explorer window with the built zip
					// highlighted. The frame closes afterwards whether or not that call succeeds.
					Runtime.getRuntime().exec("explorer.exe /select,"+zip);
				} catch (IOException e) { e.printStackTrace(); }
				dispose();
			}
		});

		// Fires on each selection, so dimensionFile always follows the visible choice.
		dimension.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setDimensionFile(dimension.getSelectedItem().toString());
			}
		});

		// Zero rows with one column stacks the label above the combo box, however many parts are
		// added.
		JPanel panel2 = new JPanel(new GridLayout(0, 1));
		panel2.add(text);
		panel2.add(dimension);

		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(text2);
		for(int i = 0; i<boxes.size(); i++)
			panel.add(boxes.get(i));

		add (panel2);
		add (panel);
		add (buttonSelect);

		pack();
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Saves one link to workDir/destination and always reports progress and registers the file for
	 * deletion, even when the download fails.
	 */
	public void downloadFile(String url, String destination) {
		try {
			// ddd.server, when set, replaces the scheme and host of the link; unset, "$0" keeps them
			URL website = new URL(url.replaceFirst("^https://[^/]+", System.getProperty("ddd.server", "$0")));
			try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
					FileOutputStream fos = new FileOutputStream(workDir+"/"+destination)) {
				// A count of Long.MAX_VALUE lets the copy run until the stream ends rather than a
				// fixed length.
				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			}
		}
		catch (Exception e) {
			// A failure is only logged, so the file may be absent and buildZip then fails when it
			// tries to open it.
			System.out.println("Couldn't download: "+url);
		}
		// Registered after its folder, so deleteOnExit removes the file first (see the constructor).
		new File(workDir+"/"+destination).deleteOnExit();
		loader.updateState(100f/FILE_COUNT);
	}

	/**
	 * Returns the zip path on success, or null when any file cannot be read or written.
	 */
	public String buildZip() throws IOException {
		
		File zipfile = new File(workDir + "/Resultaat.zip");
		List<File> files = new ArrayList<File>();

		// The size model is always the first entry, whatever boxes are checked.
		files.add(new File(dimensionFile.toString()));

		for(int i = 0; i<boxes.size(); i++)
			if(boxes.get(i).isSelected())
				files.add(new File(workDir + "/typen/"+boxes.get(i).getText()+".stl"));

		byte[] buf = new byte[1024];

		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {

			for(int i =0; i<files.size(); i++) {

				// Each input is opened and closed per entry, so one missing file stops the whole
				// zip through the catch below.
				try (FileInputStream in = new FileInputStream(files.get(i).getCanonicalFile())) {

					// Entries use only the file name, so the zip is flat, for example "14.stl"
					// then "Standaard.stl".
					out.putNextEntry(new ZipEntry(files.get(i).getName()));

					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}

					out.closeEntry();
				}
			}

			return zipfile.getPath();

		} catch (IOException ex) {
			System.err.println(ex.getMessage());
		}
		return null;
	}

	/**
	 * Maps a combo item to its file, for example "20" to workDir/diameters/20.stl.
	 */
	public void setDimensionFile(String number) {
		dimensionFile = Paths.get(workDir + "/diameters/" + number + ".stl");
	}

	public static void main(String[] args) {

		try {
			// Uses the platform look and feel; on failure Swing keeps its default one and startup
			// goes on.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				Loader l = new Loader();
				l.setVisible(true);
				// Paints the loader at once, since the constructor below blocks the event thread
				// and would delay a normal repaint.
				l.update(l.getGraphics());

				new Main(l).setVisible(true);
				
				// The loader closes only after the main frame has been built and shown.
				l.dispose();
			}
		});
	}
}
