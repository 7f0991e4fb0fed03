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
import javax.swing.WindowConstants;

/**
 * De main-class voor het samenstellen van een lijst met bestanden
 */
public class Main extends JFrame implements ItemListener {
	/**
	 * 16 diameter files plus 13 type files; each download call advances the loader by 100/29
	 * percent, so this must match the number of downloadFile calls.
	 */
	private int FILE_COUNT = 29;
	private static final long serialVersionUID = 1L;
	private static Path workDir;
	private Path dimensionFile;
	private JButton buttonSelect = new JButton("Samenpakken");
	private JCheckBox chkBox1 = new JCheckBox("Magnum Classic");
	private JCheckBox chkBox2 = new JCheckBox("Standaard");
	private JCheckBox chkBox3 = new JCheckBox("Cornetto");
	private JCheckBox chkBox4 = new JCheckBox("Cornetto Mini");
	private JCheckBox chkBox5 = new JCheckBox("Cornetto Klein");
	private JCheckBox chkBox6 = new JCheckBox("Cornetto Groot");
	private JCheckBox chkBox7 = new JCheckBox("Ijsbeker 130ml");
	private JCheckBox chkBox8 = new JCheckBox("Ijsbeker 245ml");
	private JCheckBox chkBox9 = new JCheckBox("Ijsbeker 360ml");
	private JCheckBox chkBox10 = new JCheckBox("Calippo");
	private JCheckBox chkBox11 = new JCheckBox("Twister");
	private JCheckBox chkBox12 = new JCheckBox("Twister Klein");
	private JCheckBox chkBox13 = new JCheckBox("Twister Groot");
	private JComboBox<String> dimension = new JComboBox<String>(new String[]{"10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25"});
	private JTextPane text = new JTextPane();
	private JTextPane text2 = new JTextPane();
	/**
	 * The order of this list sets the order of the checkboxes in the panel and of the type entries
	 * in the zip.
	 */
	private List<JCheckBox> boxes = new ArrayList<JCheckBox>();
	private Loader loader;

	
	/**
	 * De constructor, handelt om zoveel mogelijk dingen tijdelijk op te slaan en voor de gebruiker te halen
	 * @param loader het laadvenster dat de voortgang toont
	 */
	public Main(Loader loader) {
		super("Ijsjeshulp Selector 3000");
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		this.loader = loader;
		boxes.add(chkBox1);
		boxes.add(chkBox2);
		boxes.add(chkBox3);
		boxes.add(chkBox4);
		boxes.add(chkBox5);
		boxes.add(chkBox6);
		boxes.add(chkBox7);
		boxes.add(chkBox8);
		boxes.add(chkBox9);
		boxes.add(chkBox10);
		boxes.add(chkBox11);
		boxes.add(chkBox12);
		boxes.add(chkBox13);
		// workDir maken
		try {
			// Every other path is built from this static directory, and the two subfolders must
			// exist before the downloads write into them.
			workDir = Files.createTempDirectory("ijsjeshulp");
			Files.createDirectory(Paths.get(workDir + "/diameters"));
			Files.createDirectory(Paths.get(workDir + "/typen"));
			// deleteOnExit deletes in the reverse order of these calls and only empty folders: the
			// downloads go first, then the subfolders, then workDir unless Resultaat.zip is in it.
			workDir.toFile().deleteOnExit();
			new File(workDir + "/diameters").deleteOnExit();
			new File(workDir + "/typen").deleteOnExit();
		} catch (IOException e1) {
		}

		// Downloadlinks voor de bestanden
		downloadFile("https://downloads.example/stl/10.stl?dl=1", "diameters/10.stl");
		downloadFile("https://downloads.example/stl/11.stl?dl=1", "diameters/11.stl");
		downloadFile("https://downloads.example/stl/12.stl?dl=1", "diameters/12.stl");
		downloadFile("https://downloads.example/stl/13.stl?dl=1", "diameters/13.stl");
		downloadFile("https://downloads.example/stl/14.stl?dl=1", "diameters/14.stl");
		downloadFile("https://downloads.example/stl/15.stl?dl=1", "diameters/15.stl");
		downloadFile("https://downloads.example/stl/16.stl?dl=1", "diameters/16.stl");
		downloadFile("https://downloads.example/stl/17.stl?dl=1", "diameters/17.stl");
		downloadFile("https://downloads.example/stl/18.stl?dl=1", "diameters/18.stl");
		downloadFile("https://downloads.example/stl/19.stl?dl=1", "diameters/19.stl");
		downloadFile("https://downloads.example/stl/20.stl?dl=1", "diameters/20.stl");
		downloadFile("https://downloads.example/stl/21.stl?dl=1", "diameters/21.stl");
		downloadFile("https://downloads.example/stl/22.stl?dl=1", "diameters/22.stl");
		downloadFile("https://downloads.example/stl/23.stl?dl=1", "diameters/23.stl");
		downloadFile("https://downloads.example/stl/24.stl?dl=1", "diameters/24.stl");
		downloadFile("https://downloads.example/stl/25.stl?dl=1", "diameters/25.stl");

		downloadFile("https://downloads.example/stl/Calippo.stl?dl=1", "typen/Calippo.stl");
		downloadFile("https://downloads.example/stl/Cornetto%20Groot.stl?dl=1", "typen/Cornetto Groot.stl");
		downloadFile("https://downloads.example/stl/Cornetto%20Klein.stl?dl=1", "typen/Cornetto Klein.stl");
		downloadFile("https://downloads.example/stl/Cornetto%20Mini.stl?dl=1", "typen/Cornetto Mini.stl");
		downloadFile("https://downloads.example/stl/Cornetto.stl?dl=1", "typen/Cornetto.stl");
		downloadFile("https://downloads.example/stl/Ijsbeker%20130ml.stl?dl=1", "typen/Ijsbeker 130ml.stl");
		downloadFile("https://downloads.example/stl/Ijsbeker%20245ml.stl?dl=1", "typen/Ijsbeker 245ml.stl");
		downloadFile("https://downloads.example/stl/Ijsbeker%20360ml.stl?dl=1", "typen/Ijsbeker 360ml.stl");
		downloadFile("https://downloads.example/stl/Magnum%20Classic.stl?dl=1", "typen/Magnum Classic.stl");
		downloadFile("https://downloads.example/stl/Standaard.stl?dl=1", "typen/Standaard.stl");
		downloadFile("https://downloads.example/stl/Twister%20Groot.stl?dl=1", "typen/Twister Groot.stl");
		downloadFile("https://downloads.example/stl/Twister%20Klein.stl?dl=1", "typen/Twister Klein.stl");
		downloadFile("https://downloads.example/stl/Twister.stl?dl=1", "typen/Twister.stl");

		// Starts on the first item, "10", so the zip always holds one diameter file even if the
		// user never touches the combo box.
		setDimensionFile(dimension.getItemAt(0));
		dimension.setEditable(false);
		chkBox1.setSelected(true);
		text.setText("Kies uw duimmaat [in mm]:");
		text.setEditable(false);
		text2.setText("Selecteer ijstypen:");
		text2.setEditable(false);
		
		buttonSelect.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					String zip = buildZip();
					// Without a zip the window stays open, so the user can change the choice and try again.
					if (zip == null) {
						JOptionPane.showMessageDialog(Main.this, "Resultaat.zip kon niet gemaakt worden.", "Samenpakken", JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Opens Windows Explorer with the resulting zip selected, so this step only
					// works on Windows.
					Runtime.getRuntime().exec("explorer.exe /select," + zip);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Once the zip is made, the window closes whether or not the Explorer call succeeded.
				Main.this.dispose();
			}

		});
		
		dimension.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setDimensionFile(dimension.getSelectedItem().toString());
			}
		});

		JPanel panel2 = new JPanel(new GridLayout(0, 1));
		panel2.add(text);
		panel2.add(dimension);
		
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(text2);
		for (int i = 0; i < boxes.size(); i++) {
			panel.add(boxes.get(i));
		}
		this.add(panel2);
		this.add(panel);
		this.add(buttonSelect);
		this.pack();
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setLocationRelativeTo(null);
	}

	/**
	 * Download bestanden van internet
	 * @param url
	 * @param destination
	 */
	public void downloadFile(String url, String destination) {
		try {
			// ddd.server, when set, replaces the scheme and host of the link; unset, "$0" keeps them
			URL website = new URL(url.replaceFirst("^https://[^/]+", System.getProperty("ddd.server", "$0")));
			// The destination is relative to workDir and includes the subfolder, so that subfolder
			// must already exist.
			try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
					FileOutputStream fos = new FileOutputStream(workDir + "/" + destination)) {
				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			}
		} catch (Exception e) {
			System.out.println("Couldn't download: " + url);
		}
		// Registered after its folder, so deleteOnExit removes the file first (see the constructor).
		new File(workDir + "/" + destination).deleteOnExit();
		// Progress advances even after a failed download, so the loader still reaches about 100
		// after FILE_COUNT calls.
		loader.updateState(100/(float)FILE_COUNT);
	}

	/**
	 * Compresseer bestanden in een zip-folder
	 * @return File-path
	 * @throws IOException
	 */
	public String buildZip() throws IOException {
		File zipfile = new File(workDir + "/Resultaat.zip");

		List<File> files = new ArrayList<File>();
		// dimensie toevoegen
		files.add(new File(dimensionFile.toString()));
		// voeg ijstypes toe
		for (int i = 0; i < boxes.size(); i++) {
			if (boxes.get(i).isSelected()) {
				// The file name comes from the checkbox label, so every label must match a name
				// downloaded into typen.
				files.add(new File(workDir + "/typen/" + boxes.get(i).getText() + ".stl"));
			}
		}

		byte[] buf = new byte[1024];
		
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {
			// loop door de bestanden
			for (int i = 0; i < files.size(); i++) {
				// Each file gets its own stream, closed after its entry has been copied or on an error.
				try (FileInputStream in = new FileInputStream(files.get(i).getCanonicalFile())) {
					// dit vult de nieuwe zip met het bestand
					out.putNextEntry(new ZipEntry(files.get(i).getName()));
					// kopieer de bestanden
					int len;
					// read returns -1 at end of file, which ends the loop.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					// clean up
					out.closeEntry();
				}
			}
			return zipfile.getPath();
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
		}
		// Reached only after an IOException, so callers get null instead of a path.
		return null;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	public void setDimensionFile(String number){
		// number must be one of the combo values from 10 to 25, or the path names no downloaded
		// file.
		this.dimensionFile = Paths.get(workDir + "/diameters/" + number + ".stl");
	}
	
	/**
	 * De main functie, geniet ervan :')
	 * @param args
	 */
	public static void main(String[] args) {
  try { 
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
  } catch (Exception ex) {
      ex.printStackTrace();
  }
  // Voer de main functie uit
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Loader loader = new Loader();
				loader.setVisible(true);
				// Paints the loader before the Main constructor holds the event thread with the
				// downloads.
				loader.update(loader.getGraphics());
				Main frame = new Main(loader);
				frame.setVisible(true);
				// The loader is closed only after all downloads are done and the main window is
				// visible.
				loader.dispose();
			}
		});
	}

}
