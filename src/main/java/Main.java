/*
 * Builds a Swing window that collects a wad file, a texture association ini file and an output
 * folder, and converts the selected maps. Choosing a wad loads it through Wad and fills the map
 * list. setStart enables Start once both a wad and an ini are chosen. Start runs a background
 * thread that loads each selected map, loads the texture association, prepares a Dukemap and saves
 * it under the output folder. Meanwhile a static progress window is shown, and afterwards a
 * completion or error message appears.
 */
import java.awt.Canvas;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Main {

	private JFrame frame;
	static Canvas canvas;
	static boolean tnt = false;
	static boolean plutonia = false;
	static boolean heretic = false;
	private ArrayList<String> wadfiles = new ArrayList<String>();
	JList<Object> map_list = new JList<Object>();
	static JScrollPane mapScrollPane;
	Wad wad;

	Doommap map;

	boolean ini = false;
	boolean bwad = false;

	String inipath;
	String wadname;

	static JProgressBar progressBar;
	static JFrame savingframe;
	boolean error;
	private JTextField wadField;
	private JTextField texturesField;
	private JTextField outputField;
	JButton StartButton;

	/**
	 * The working directory is the default output folder and the starting folder for every file
	 * chooser.
	 */
	File theDirectory = new File("./");
	String output = theDirectory.getAbsolutePath();

	/**
	 * Create the application.
	 */
	public Main(String[] args) {
		frame = new JFrame();
		frame.setBounds(100, 100, 450, 252);
		frame.setTitle("Doom to eDoomTC map converter v1.10");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(null);

		wadField = new JTextField();
		wadField.setBounds(10, 36, 186, 20);
		wadField.setEditable(false);
		frame.getContentPane().add(wadField);
		wadField.setColumns(10);

		// Builds the static progress window and bar here, so both exist before the Start thread
		// uses them.
		initSavingWindow();

		JButton btnTexturesDat = new JButton("Browse");
		btnTexturesDat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
      			JFileChooser fileChooser = new JFileChooser();
      			fileChooser.setAcceptAllFileFilterUsed(false);
      			FileNameExtensionFilter filter = new FileNameExtensionFilter(
          		"Textures data files (*.ini)", "ini");
      			fileChooser.addChoosableFileFilter(filter);
      			fileChooser.setCurrentDirectory(theDirectory);

      			int returnVal = fileChooser.showOpenDialog(null);
      			if(returnVal == JFileChooser.APPROVE_OPTION) {
         			File file = fileChooser.getSelectedFile();
         			inipath = file.getAbsolutePath();
         			texturesField.setText(inipath);
         			ini = true;
         			setStart();
      			}
			}
		});

		btnTexturesDat.setBounds(206, 78, 89, 23);

		frame.getContentPane().add(btnTexturesDat);

		texturesField = new JTextField();
		texturesField.setEditable(false);
		texturesField.setColumns(10);
		texturesField.setBounds(10, 79, 186, 20);
		frame.getContentPane().add(texturesField);

		mapScrollPane = new JScrollPane();
		mapScrollPane.setBounds(305, 37, 117, 108);
		frame.getContentPane().add(mapScrollPane);

		StartButton = new JButton("Start");
		StartButton.setBounds(10, 159, 412, 23);
		StartButton.setEnabled(false);
		frame.getContentPane().add(StartButton);

		outputField = new JTextField();
		outputField.setColumns(10);
		outputField.setBounds(10, 123, 186, 20);
		outputField.setEditable(false);
		// getAbsolutePath of "./" ends in "." (e.g. "/home/u/."), so dropping the last character
		// leaves "/home/u/". The trailing separator lets file names be appended directly, as the
		// folder chooser does with File.separator.
		output = output.substring(0,output.length()-1);
		outputField.setText(output);
		frame.getContentPane().add(outputField);

		JButton btnOutput = new JButton("Browse");
		btnOutput.setBounds(206, 122, 89, 23);
		frame.getContentPane().add(btnOutput);
		btnOutput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
      			JFileChooser fileChooser = new JFileChooser();
      			fileChooser.setAcceptAllFileFilterUsed(false);
      			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      			fileChooser.setCurrentDirectory(theDirectory);

      			int returnVal = fileChooser.showOpenDialog(null);
      			if(returnVal == JFileChooser.APPROVE_OPTION) {
         			File file = fileChooser.getSelectedFile();
         			output = file.getAbsolutePath()+ File.separator;
         			outputField.setText(output);
         			setStart();
      			}
			}
		});

		JLabel lblChooseMap = new JLabel("Map list");
		lblChooseMap.setHorizontalAlignment(SwingConstants.CENTER);
		lblChooseMap.setBounds(305, 14, 117, 14);
		frame.getContentPane().add(lblChooseMap);

		JLabel lblHomepage = new JLabel("http://converter.example");
		lblHomepage.setBounds(10, 188, 124, 14);
		frame.getContentPane().add(lblHomepage);

		JButton btnBrowse = new JButton("Browse");
		btnBrowse.setBounds(206, 35, 89, 23);
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
      			JFileChooser fileChooser = new JFileChooser();
      			fileChooser.setAcceptAllFileFilterUsed(false);
      			FileNameExtensionFilter filter = new FileNameExtensionFilter(
          		"Wad files (*.wad)", "wad");
      			fileChooser.addChoosableFileFilter(filter);
      			fileChooser.setCurrentDirectory(theDirectory);

      			int returnVal = fileChooser.showOpenDialog(null);
      			if(returnVal == JFileChooser.APPROVE_OPTION) {
         			File file = fileChooser.getSelectedFile();
         			wadField.setText(file.getAbsolutePath());
         			wadname = file.getName();
         			// A new JList replaces the field and the scroll pane's view, so the Start
         			// thread always reads the selection from the latest wad's list.
         			wad = new Wad(wadname, file.getAbsolutePath());
           			map_list = new JList<Object>(wad.maps_name.toArray());
           			mapScrollPane.getViewport().setView(map_list);
    				mapScrollPane.revalidate();
    				mapScrollPane.repaint();
    				bwad = true;
    				setStart();
      			}
			}
		});
		frame.getContentPane().add(btnBrowse);

		StartButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				// Start stays disabled until this batch has ended and its message is dismissed.
				StartButton.setEnabled(false);

				Thread sav = new Thread(new Runnable() {
		            public void run() {

		            	// Timer.start here pairs with Timer.result after the loop, so the reported
		            	// time covers the whole batch.
		            	Timer.start();

		            	error = false;

		            	// This spins until the progress window, made visible after this thread
		            	// starts, actually has focus.
		            	while(!savingframe.hasFocus())
		            	{
		                	savingframe.requestFocus();
		                }

	                    // If nothing is selected, the loop does no work and the success message
	                    // still appears.
	                    for(Object obj:map_list.getSelectedValuesList()) {
    		            	String mapname = obj.toString();
    		            	map = wad.loadmap(mapname);

    		            	Textures.setName(map.name);

    			        	try {
    							Textures.loadTextureAssociation(inipath);
    						} catch (Exception e) {
    							error = true;
    							break;
    						}

    			        	// A format of 5 from the map is kept; any other value is replaced by
    			        	// the format that Textures has just loaded.
    			        	if (map.format != 5)
    			        		map.format = Textures.format;

    			        	Dukemap build = new Dukemap();
    			       		build.prepare(map);
    						int dotPos = wadname.lastIndexOf(".");
    				        // The extension is cut at the last dot and the result lowercased, so
    				        // "Maps.WAD" with map "MAP01" is saved as "maps_map01.map" in the
    				        // output folder.
    				        String basename = (dotPos >= 0 ? wadname.substring( 0, dotPos) : wadname).toLowerCase();

    						// The selected count is passed along with the shared progress bar. The
    						// bar is reset to 0 once the loop ends.
    						build.save(output+basename+"_"+mapname.toLowerCase()+".map", progressBar, map_list.getSelectedValuesList().size());
    		            }

                    	int time = (int) Timer.result();
                    	progressBar.setValue(0);
    	            	savingframe.setVisible(false);
    	            	if (!error)
    	            		JOptionPane.showMessageDialog(null, "Conversion complete in "+time+" ms", "Doom map converter", JOptionPane.INFORMATION_MESSAGE);
    	            	else
    	            	{
    	            		// Maps the numeric format to a label for the message. Codes 1 to 5
    	            		// have their own labels, and any other value keeps the default.
    	            		String form = "DOOM";
    	                	if (map.format == 1)
    	                		form = "DOOM2";
    	                	if (map.format == 2)
    	                		form = "PLUTONIA";
    	                	if (map.format == 3)
    	                		form = "TNT";
    	                	if (map.format == 4)
    	                		form = "HERETIC";
    	                	if (map.format == 5)
    	                		form = "HEXEN";
    	                	JOptionPane.showMessageDialog(null, "Wrong texture format "+form+"!", "Doom map converter", JOptionPane.ERROR_MESSAGE);
    	            	}
    	            	// bwad and ini are still true at this point, so this enables Start again
    	            	// after the message is closed.
    	            	setStart();
		            }
		         });
				sav.start();

				savingframe.setVisible(true);
				savingframe.setAlwaysOnTop(true);
				savingframe.setBounds(frame.getX()-5, frame.getY()+90, 450, 99);

			}
		});

		JLabel lblOutputFolder = new JLabel("Output folder:");
		lblOutputFolder.setBounds(10, 108, 94, 14);
		frame.getContentPane().add(lblOutputFolder);

		JLabel lblTexturesDataFile = new JLabel("Textures data file:");
		lblTexturesDataFile.setBounds(10, 63, 124, 14);
		frame.getContentPane().add(lblTexturesDataFile);

		JLabel lblWadFile = new JLabel("Wad file:");
		lblWadFile.setBounds(10, 20, 110, 14);
		frame.getContentPane().add(lblWadFile);
	}

	/**
	 * Static so that the fields it fills, the progress window and bar, are shared by every Main
	 * instance.
	 */
	public static void initSavingWindow()
	{
		savingframe = new JFrame();
		savingframe.setTitle("Doom map converter  - Converting...");
		savingframe.setType(Window.Type.UTILITY);
		savingframe.setResizable(false);
		savingframe.setBounds(100, 100, 450, 99);
		savingframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		savingframe.getContentPane().setLayout(null);

		progressBar = new JProgressBar();
		progressBar.setBounds(12, 13, 420, 38);
		progressBar.setStringPainted(true);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);

		savingframe.getContentPane().add(progressBar);
	}

	/**
	 * The output folder is not checked because it always has the working directory as its default.
	 */
	public void setStart()
	{
		if (bwad && ini)
		{
			StartButton.setEnabled(true);
		}
		else
		{
			StartButton.setEnabled(false);
		}
	}

	public static void main(String[] args) throws InterruptedException {

		try {
			// The window is created inside this try, so if the look and feel cannot be set, no
			// window appears and only the stack trace is printed.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Main window = new Main(args);
			window.frame.setVisible(true);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}

	public void initFiles()
	{
		File folder = new File(".///");
		File[] listOfFiles = folder.listFiles();

	    for (int i = 0; i < listOfFiles.length; i++)
	    {
	      if (listOfFiles[i].isFile())
	      {
	        String filename = listOfFiles[i].getName();
	        // Adding 1 to the last dot's index means a name without a dot is compared whole. For
	        // "E1.WAD" the text after the dot is "WAD", which lowercases to "wad" and is added.
	        int dotPos = filename.lastIndexOf(".")+1;
	        if ((filename.substring(dotPos).toLowerCase()).equals("wad"))
	        	wadfiles.add(filename);
	      }
	    }
	}
}
