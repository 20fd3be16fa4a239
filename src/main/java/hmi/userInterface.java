/*
 * Builds a three-tab Swing window for editing upload settings, saving and loading them through
 * configData, building a file list and running an upload in the background. The constructor picks
 * the settings file from the arguments before initComponents runs, because initComponents creates
 * every widget and fills the Configure tab from userConfigData. Button listeners call the private
 * handlers. Load replaces userConfigData and refreshes the fields, and Save writes the fields
 * back. Build runs fileList and then fileData, and Start hands the field values and the status
 * widgets to a manageUpload running on its own thread. The shared flag syncInProgress, applied by
 * toggleState, decides whether the settings widgets can be edited.
 */
package hmi;

import edu.stanford.ejalbert.BrowserLauncher;

import filedatabase.configData;
import filedatabase.fileData;

import filesearch.fileList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
* This is the main class for the graphical user interface
* that defines the sub-frames (tabs) that the user can visualise
* to load/save a settings file, input settings thru the graphical interface
* and finally to view the status of the upload.
 */
public class userInterface extends JFrame {
	/**
	 * True while an upload is running or paused. toggleState reads it to lock the settings
	 * widgets, and Start passes it to the worker.
	 */
	private boolean syncInProgress;
	/**
	 * Source of the settings shown in the Configure tab. The constructor, setConfigDataFileName
	 * and Load replace it, and Save writes into it.
	 */
	private configData userConfigData;
	/**
	 * Set only by Build, which keeps the most recent fileList here.
	 */
	private fileList newFileList;
	/**
	 * The worker thread from the latest Start. Pause and Stop interrupt it, and they can only be
	 * clicked after Start has set it, because the constructor disables them.
	 */
	private Thread manageThreadHandle;

	
	/**
	 * create the graphical user interface
	 */
	
	public userInterface(String[] args) {
		
		// Only the argument count decides the case, and args[0] is never read. For example, {"x",
		// "-c", "my.xml"} loads my.xml, while {"x", "my.xml"} matches no case and falls back to
		// config.xml.
		switch(args.length) {
		case 1:
			//create data file handler to handle the config data parameter file
			//use default existing "config.xml" file
			userConfigData = new configData("config.xml");
			break;
		// With three arguments, the file name in args[2] is used only when args[1] starts with
		// "-c". Otherwise userConfigData stays null and the fallback below applies.
		case 3:
			if(args[1].startsWith("-c"))
				userConfigData = new configData(args[2]);
			break;
			default:
				break;
		}
		// Any other arguments use the default "config.xml" file as well
		if(userConfigData == null)
			userConfigData = new configData("config.xml");
		
		// Must come after userConfigData is set, because initComponents reads the username,
		// password, server, music location and repository keys from it.
		initComponents();
		// The initial state is idle. Start is enabled and Pause and Stop are disabled, and
		// toggleState then unlocks every settings widget.
		syncInProgress = false;
		jButtonStart.setEnabled(true);
		jButtonPause.setEnabled(false);
		jButtonStop.setEnabled(false);
		toggleState();
		
		// The icon path is relative, so it resolves against the process working directory.
		this.setIconImage(Toolkit.getDefaultToolkit().getImage("rsc\\gramophone.fm.small.png"));
		this.setTitle("Gramophone.FM Server Synchronisation Tool");
		// contains is a substring test, so a stored value of "true" ticks the box and any value
		// without that substring clears it. Save writes exactly "true" or "false".
		if(userConfigData.getData("uploadFormatted").contains("true"))
			jCheckBoxFormatStructure.setSelected(true);
		else
			jCheckBoxFormatStructure.setSelected(false);
	}
	
	/**
	 * Swaps the config source without touching the widgets, so the fields keep their old values
	 * until Load refreshes them or Save overwrites the new source.
	 */
	public void setConfigDataFileName(String configDataFileName) {
		userConfigData = new configData(configDataFileName);
	}

	/**
	 * Creates every widget, wires each button to its handler, lays out the Status, Configure and
	 * About tabs with GroupLayout, and finally packs the frame. Text fields for settings take
	 * their first value from userConfigData at construction time.
	 */
	private void initComponents() {
		jTabbedPane = new JTabbedPane();
		jPanelStatus = new JPanel();
		jUploadProgressBar = new JProgressBar();
		jLabelSyncStatus = new JLabel();
		jLabelPercentage = new JLabel();
		jButtonStop = new JButton();
		jButtonPause = new JButton();
		jButtonStart = new JButton();
		jScrollPaneUploadOutput = new JScrollPane();
		jUploadOutputText = new JTextArea();
		jPanelConfigure = new JPanel();
		jLabelMusicLocation = new JLabel();
		jLabelRepository = new JLabel();
		jLabelFilterList = new JLabel();
		// The music location field starts from the musicLocation key. Build uses it as the single
		// directory to search, and Start does not read it.
		jTextFieldSyncDirectory = new JTextField(userConfigData.getData("musicLocation"));
		jButtonLocation = new JButton();
		jTextFieldFilterList = new JTextField();
		// The repository field starts from the repository key. Build uses it as the folder for its
		// .dat and .xml files, and Start passes it to the worker.
		jTextFieldRepositoryDirectory = new JTextField(userConfigData.getData("repository"));
		jButtonRepository = new JButton();
		jLabelServer = new JLabel();
		jLabelPassword = new JLabel();
		jLabelUsername = new JLabel();
		jTextFieldUsername = new JTextField(userConfigData.getData("username"));
		jTextFieldServerName = new JTextField(userConfigData.getData("server"));
		// The password is shown masked but stored and saved as plain text through userConfigData.
		jPasswordField = new JPasswordField(userConfigData.getData("password"));
		jCheckBoxFormatStructure = new JCheckBox();
		jLabelSettings = new JLabel();
		// Shows the name of the file the settings came from. Save writes to whatever path this
		// field holds, which may differ from the file that was loaded.
		jTextFieldConfigSettingsFile = new JTextField(userConfigData.getDataFileName());
		jSeparator = new JSeparator();
		jButtonLoad = new JButton();
		jButtonSave = new JButton();
		jButtonSettings = new JButton();
		jButtonBuild = new JButton();
		jPanelAbout = new JPanel();
		jLabelSupport = new JLabel();
		jLabelDate = new JLabel();
		jLabelWebsite = new JLabel();
		jDonateButton = new JButton();

		//======== this ========
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//======== jTabbedPane ========
		{

			//======== jPanelStatus ========
			{

				//---- jUploadProgressBar ----
				jUploadProgressBar.setToolTipText("Upload status bar");

				//---- jLabelSyncStatus ----
				jLabelSyncStatus.setText("Synchronise Status");

				//---- jLabelPercentage ----
				jLabelPercentage.setText("0%");
				jLabelPercentage.setToolTipText("Percentage of files that have been synchronised so far with the Grammaphone.FM server.");

				//---- jButtonStop ----
				jButtonStop.setText("Stop");
				jButtonStop.setToolTipText("Stop the synchronisation process.");
				// Each listener only forwards the event to a private handler, so the behaviour
				// lives in the jButton...ActionPerformed methods below.
				jButtonStop.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonStopActionPerformed(e);
					}
				});

				//---- jButtonPause ----
				jButtonPause.setText("Pause");
				jButtonPause.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonPauseActionPerformed(e);
					}
				});

				//---- jButtonStart ----
				jButtonStart.setText("Start");
				jButtonStart.setToolTipText("Start the synchronisation process");
				jButtonStart.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonStartActionPerformed(e);
					}
				});

				//======== jScrollPaneUploadOutput ========
				{

					//---- jUploadOutputText ----
					jUploadOutputText.setBackground(new Color(0, 0, 0));
					// A text area with black background, white text, 20 columns and 5 rows. It
					// gets its real size from the scroll pane layout below, and the worker writes
					// its progress output into it.
					jUploadOutputText.setColumns(20);
					jUploadOutputText.setFont(new Font("Arial", Font.PLAIN, 10));
					jUploadOutputText.setForeground(new Color(255, 255, 255));
					jUploadOutputText.setRows(5);
					jUploadOutputText.setToolTipText("Synchronisation output window");
					jScrollPaneUploadOutput.setViewportView(jUploadOutputText);
				}

				// Horizontal layout of the Status tab. The output area sits alone on one row at a
				// preferred width of 769. Below it, the status label, a 19-pixel gap, the
				// percentage label, the stretchable progress bar (preferred 430) and the three
				// buttons share a row that ends with a 20-pixel margin.
				GroupLayout jPanelStatusLayout = new GroupLayout(jPanelStatus);
				jPanelStatus.setLayout(jPanelStatusLayout);
				jPanelStatusLayout.setHorizontalGroup(
					jPanelStatusLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanelStatusLayout.createSequentialGroup()
							.addContainerGap()
							.add(jPanelStatusLayout.createParallelGroup(GroupLayout.LEADING)
								.add(jPanelStatusLayout.createSequentialGroup()
									.add(jScrollPaneUploadOutput, GroupLayout.DEFAULT_SIZE, 769, Short.MAX_VALUE)
									.addContainerGap())
								.add(jPanelStatusLayout.createSequentialGroup()
									.add(jLabelSyncStatus)
									.add(19, 19, 19)
									.add(jLabelPercentage)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jUploadProgressBar, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jButtonStart)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jButtonPause)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jButtonStop)
									.add(20, 20, 20))))
				);
				// Vertically, the labels and buttons share a baseline. The progress bar is pushed
				// down 6 pixels to sit level with them, and the output area below takes the
				// remaining height from a preferred 322.
				jPanelStatusLayout.setVerticalGroup(
					jPanelStatusLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanelStatusLayout.createSequentialGroup()
							.add(jPanelStatusLayout.createParallelGroup(GroupLayout.LEADING)
								.add(jPanelStatusLayout.createParallelGroup(GroupLayout.BASELINE)
									.add(jLabelSyncStatus)
									.add(jLabelPercentage)
									.add(jButtonStop)
									.add(jButtonPause)
									.add(jButtonStart))
								.add(jPanelStatusLayout.createSequentialGroup()
									.add(6, 6, 6)
									.add(jUploadProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jScrollPaneUploadOutput, GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
							.addContainerGap())
				);
			}
			jTabbedPane.addTab("Status", jPanelStatus);

			//======== jPanelConfigure ========
			{

				//---- jLabelMusicLocation ----
				jLabelMusicLocation.setText("Music Location");

				//---- jLabelRepository ----
				jLabelRepository.setText("Repository");

				//---- jLabelFilterList ----
				jLabelFilterList.setText("File Filter List");

				//---- jTextFieldSyncDirectory ----
				jTextFieldSyncDirectory.setToolTipText("The base level directory of the music repository you want to upload to your Grammaphone.FM server");

				//---- jButtonLocation ----
				jButtonLocation.setText("...");
				// Opens a directory chooser that writes the chosen path into the music location
				// field.
				jButtonLocation.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonLocationActionPerformed(e);
					}
				});

				//---- jTextFieldFilterList ----
				jTextFieldFilterList.setEditable(false);
				// The filter is fixed to "mp3" and the field is read-only. Build reads this text
				// as its only filter, so changing supported formats means changing this value or
				// making the field editable.
				jTextFieldFilterList.setText("mp3");
				jTextFieldFilterList.setToolTipText("Fiel formats supported (currently supports: mp3)");

				//---- jTextFieldRepositoryDirectory ----
				jTextFieldRepositoryDirectory.setToolTipText("Where the synchronisation client store its working files");

				//---- jButtonRepository ----
				jButtonRepository.setText("...");
				// Opens a directory chooser that writes the chosen path into the repository field.
				jButtonRepository.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonRepositoryActionPerformed(e);
					}
				});

				//---- jLabelServer ----
				jLabelServer.setText("Server");

				//---- jLabelPassword ----
				jLabelPassword.setText("Password");

				//---- jLabelUsername ----
				jLabelUsername.setText("Username");

				//---- jTextFieldUsername ----
				jTextFieldUsername.setToolTipText("Grammaphone.FM username (must have privilege to upload to the server)");

				//---- jTextFieldServerName ----
				jTextFieldServerName.setToolTipText("The Grammaphone.FM server web address");

				//---- jPasswordField ----
				jPasswordField.setToolTipText("Password for Grammaphone.FM username");

				//---- jCheckBoxFormatStructure ----
				jCheckBoxFormatStructure.setText("Upload formatted structure");
				// The checkbox state is stored under uploadFormatted by Save and passed to the
				// worker by Start.
				jCheckBoxFormatStructure.setToolTipText("Tells Gramaphone.FM to store the files in a path <server_upload_path>\\<artist_name>\\<album_name>\\file_name.mp3");

				//---- jLabelSettings ----
				jLabelSettings.setText("Settings");

				//---- jTextFieldConfigSettingsFile ----
				jTextFieldConfigSettingsFile.setToolTipText("The configuration file to save the settings in this dialog tab.");

				//---- jButtonLoad ----
				jButtonLoad.setText("Load");
				// Load reads a settings file, and Save writes the fields out to the path in the
				// settings field.
				jButtonLoad.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonLoadActionPerformed(e);
					}
				});

				//---- jButtonSave ----
				jButtonSave.setText("Save");
				jButtonSave.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonSaveActionPerformed(e);
					}
				});

				//---- jButtonSettings ----
				jButtonSettings.setText("...");
				// Only chooses a path for the settings field. Nothing is read or written until
				// Save or Load is pressed.
				jButtonSettings.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonSettingsActionPerformed(e);
					}
				});

				//---- jButtonBuild ----
				jButtonBuild.setText("Build");
				// Build scans the music location and writes the results under the repository
				// folder.
				jButtonBuild.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jButtonBuildActionPerformed(e);
					}
				});

				GroupLayout jPanelConfigureLayout = new GroupLayout(jPanelConfigure);
				jPanelConfigure.setLayout(jPanelConfigureLayout);
				// Configure tab columns. Server and username labels line up with their fields,
				// with the password field and the checkbox to the right. Music, repository and
				// filter labels align with their fields, which stretch from a preferred 391. A
				// separator spans the width, and the settings file row sits under it.
				jPanelConfigureLayout.setHorizontalGroup(
					jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanelConfigureLayout.createSequentialGroup()
							.addContainerGap()
							.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
								.add(jPanelConfigureLayout.createSequentialGroup()
									.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
										.add(jLabelServer)
										.add(jLabelUsername))
									.add(43, 43, 43)
									.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.TRAILING, false)
										.add(jTextFieldServerName)
										.add(GroupLayout.LEADING, jPanelConfigureLayout.createSequentialGroup()
											.add(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(LayoutStyle.RELATED)
											.add(jLabelPassword)))
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
										.add(jCheckBoxFormatStructure)
										.add(jPasswordField, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)))
								.add(jPanelConfigureLayout.createSequentialGroup()
									.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
										.add(jLabelMusicLocation)
										.add(jLabelRepository)
										.add(jLabelFilterList))
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
										.add(jPanelConfigureLayout.createSequentialGroup()
											.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING, false)
												.add(jTextFieldRepositoryDirectory)
												.add(jTextFieldSyncDirectory, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE))
											.add(18, 18, 18)
											.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
												.add(jButtonLocation)
												.add(jPanelConfigureLayout.createSequentialGroup()
													.add(jButtonRepository)
													.addPreferredGap(LayoutStyle.RELATED)
													.add(jButtonBuild))))
										.add(jTextFieldFilterList, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(LayoutStyle.RELATED, 187, Short.MAX_VALUE))
								.add(jSeparator, GroupLayout.DEFAULT_SIZE, 779, Short.MAX_VALUE)
								.add(jPanelConfigureLayout.createSequentialGroup()
									.add(jLabelSettings)
									.add(48, 48, 48)
									.add(jTextFieldConfigSettingsFile, GroupLayout.PREFERRED_SIZE, 398, GroupLayout.PREFERRED_SIZE)
									.add(18, 18, 18)
									.add(jButtonSettings)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jButtonSave)
									.addPreferredGap(LayoutStyle.UNRELATED)
									.add(jButtonLoad)))
							.addContainerGap())
				);
				// The rows stack top to bottom with a 24-pixel top margin: server,
				// username/password, music location, repository with its two buttons, filter list,
				// separator and settings file. A fixed 104-pixel gap closes the bottom.
				jPanelConfigureLayout.setVerticalGroup(
					jPanelConfigureLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanelConfigureLayout.createSequentialGroup()
							.add(24, 24, 24)
							.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelServer)
								.add(jTextFieldServerName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jCheckBoxFormatStructure))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.BASELINE)
									.add(jLabelUsername)
									.add(jTextFieldUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.add(jLabelPassword)
								.add(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.add(18, 18, 18)
							.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelMusicLocation)
								.add(jTextFieldSyncDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jButtonLocation))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(jLabelRepository)
								.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.BASELINE)
									.add(jTextFieldRepositoryDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.add(jButtonRepository)
									.add(jButtonBuild)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelFilterList)
								.add(jTextFieldFilterList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
							.add(12, 12, 12)
							.add(jPanelConfigureLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelSettings)
								.add(jTextFieldConfigSettingsFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jButtonSettings)
								.add(jButtonSave)
								.add(jButtonLoad))
							.add(104, 104, 104))
				);
			}
			// The About tab below holds static labels and a donate button.
			jTabbedPane.addTab("Configure", jPanelConfigure);

			//======== jPanelAbout ========
			{

				//---- jLabelSupport ----
				jLabelSupport.setText("Support: http://forum.musicsync.example");

				//---- jLabelDate ----
				jLabelDate.setText("Date: 2008");

				//---- jLabelWebsite ----
				jLabelWebsite.setText("Website: http://www.musicsync.example");

				//---- jDonateButton ----
				jDonateButton.setText("Donate to the Gramaphone.FM project");
				// The donate button opens a web page in the system browser.
				jDonateButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jDonateButtonActionPerformed(e);
					}
				});

				GroupLayout jPanelAboutLayout = new GroupLayout(jPanelAbout);
				jPanelAbout.setLayout(jPanelAboutLayout);
				// The About tab puts its labels and the 285-pixel-wide button in one left-aligned
				// column. A stretchable right gap of 494 keeps the column at the left edge.
				jPanelAboutLayout.setHorizontalGroup(
					jPanelAboutLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanelAboutLayout.createSequentialGroup()
							.addContainerGap()
							.add(jPanelAboutLayout.createParallelGroup(GroupLayout.LEADING)
								.add(jLabelSupport)
								.add(jLabelDate)
								.add(jLabelWebsite)
								.add(jDonateButton, GroupLayout.PREFERRED_SIZE, 285, GroupLayout.PREFERRED_SIZE))
							.addContainerGap(494, Short.MAX_VALUE))
				);
				// Items stack from the top, and the stretchable bottom gap keeps them from
				// spreading out when the tab grows.
				jPanelAboutLayout.setVerticalGroup(
					jPanelAboutLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanelAboutLayout.createSequentialGroup()
							.addContainerGap()
							.add(jLabelDate)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jLabelWebsite)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jLabelSupport)
							.add(18, 18, 18)
							.add(jDonateButton)
							.addContainerGap(256, Short.MAX_VALUE))
				);
			}
			jTabbedPane.addTab("About", jPanelAbout);
		}
		
		// The tab pane has a fixed preferred size of 794 by 387. The leading gaps can stretch, so
		// extra space pushes the tabs to the right and bottom edges.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(jTabbedPane, GroupLayout.PREFERRED_SIZE, 794, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(jTabbedPane, GroupLayout.PREFERRED_SIZE, 387, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		// Sizes the frame to the preferred sizes set above. The frame is not shown here, so the
		// caller must still make it visible.
		this.pack();
	}

	/**
	 * A cancelled dialog leaves the field unchanged. Only directories can be selected.
	 */
	private void jButtonLocationActionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Grammafone - Music Directory Location Selector");
		chooser.setApproveButtonText("Select");
		chooser.setFileFilter(null);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// A null parent means the dialog is not tied to this frame's position.
		int returnVal = chooser.showOpenDialog(null);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextFieldSyncDirectory.setText(chooser.getSelectedFile().getPath());
		}
	}

	
	/**
	 * Same flow as the music location chooser, but it fills the repository field.
	 */
	private void jButtonRepositoryActionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Grammafone - Repository Directory Location Selector");
		chooser.setApproveButtonText("Select");
		chooser.setFileFilter(null);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(null);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextFieldRepositoryDirectory.setText(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Starts the chooser at the current settings path when that file exists, limited to XML
	 * through extensionFileFilter. On approval, it rebuilds userConfigData from the chosen file
	 * and refreshes every settings widget except the fixed filter list.
	 */
	private void jButtonLoadActionPerformed(ActionEvent e) {
		File defaultFile = new File(jTextFieldConfigSettingsFile.getText());
		JFileChooser chooser; 
		if(defaultFile.exists())
			chooser = new JFileChooser(defaultFile);
		else
			chooser = new JFileChooser();
		// extensionFileFilter is built with the extension and a label array. Its matching rules
		// live in that class.
		FileFilter loadFilter = new extensionFileFilter("xml", new String[] { "XML" });
		chooser.setDialogTitle("Grammafone - Select config settings file to load");
		chooser.setApproveButtonText("Load");
		chooser.setFileFilter(loadFilter);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(null);
		
		// Cancelling returns before userConfigData is replaced, so both the config object and the
		// fields keep their current values.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextFieldConfigSettingsFile.setText(chooser.getSelectedFile().getPath());
		} else {
			// nothing selected, keep the current settings
			return;
		}
		
		userConfigData = new configData(chooser.getSelectedFile().getPath());
		
		jTextFieldUsername.setText(userConfigData.getData("username"));
		jPasswordField.setText(userConfigData.getData("password"));
		jTextFieldServerName.setText(userConfigData.getData("server"));
		jTextFieldSyncDirectory.setText(userConfigData.getData("musicLocation"));
		jTextFieldRepositoryDirectory.setText(userConfigData.getData("repository"));
		// Same substring test as in the constructor, so the checkbox round-trips with the "true"
		// or "false" strings that Save writes.
		if(userConfigData.getData("uploadFormatted").contains("true"))
			jCheckBoxFormatStructure.setSelected(true);
		else
			jCheckBoxFormatStructure.setSelected(false);
	}

	/**
	 * Copies the six editable settings into userConfigData and saves them to the path typed in the
	 * settings field. The field values win over whatever the loaded file held.
	 */
	private void jButtonSaveActionPerformed(ActionEvent e) {
		File defaultFile = new File(jTextFieldConfigSettingsFile.getText());
		// Creates an empty file first when the path does not exist. If creating it fails, a
		// message is printed and the save is still attempted.
		if(!defaultFile.exists()) {
			try {
				defaultFile.createNewFile();
			}
		    catch(Exception e1){
		    	System.out.println("Exception Save");
		    }
		}
		userConfigData.setData("username", jTextFieldUsername.getText());
		// getText on a password field returns the characters as a String, which are stored
		// unchanged under the password key.
		userConfigData.setData("password", jPasswordField.getText());
		userConfigData.setData("server", jTextFieldServerName.getText());
		userConfigData.setData("musicLocation", jTextFieldSyncDirectory.getText());
		userConfigData.setData("repository", jTextFieldRepositoryDirectory.getText());
		// Stored as the literal strings "true" or "false" so that the contains("true") check on
		// load reads it back correctly.
		if(jCheckBoxFormatStructure.isSelected())
			userConfigData.setData("uploadFormatted", "true");
		else
			userConfigData.setData("uploadFormatted", "false");
		
		userConfigData.saveDatabase(jTextFieldConfigSettingsFile.getText());
	}

	/**
	 * Locks the settings, enables Pause and Stop, and starts a fresh manageUpload on a new thread.
	 * Values are read from the fields at click time, so later edits do not reach a running upload.
	 */
	private void jButtonStartActionPerformed(ActionEvent e) {
		syncInProgress = true;
		jButtonStart.setEnabled(false);
		jButtonPause.setEnabled(true);
		jButtonStop.setEnabled(true);
		// syncInProgress is already true here, so toggleState disables the settings widgets before
		// the worker starts.
		toggleState();
		
		manageUpload liveManageUpload = new manageUpload();
		// The worker receives the output area, progress bar and percentage label, and these are
		// the widgets it reports progress through.
		liveManageUpload.initialiseGuiHandles(jUploadOutputText, jUploadProgressBar, jLabelPercentage);
		liveManageUpload.initialiseConnections(
				jTextFieldRepositoryDirectory.getText(),
				jTextFieldServerName.getText(),
				jTextFieldUsername.getText(),
				jPasswordField.getText(),
				jCheckBoxFormatStructure.isSelected(),
				syncInProgress);
		// Each Start builds a new worker and thread and overwrites manageThreadHandle, so Pause
		// and Stop act only on the latest thread.
		manageThreadHandle = new Thread(liveManageUpload);
		manageThreadHandle.start();
	}

	/**
	 * Leaves syncInProgress true, so the settings stay locked while Start is re-enabled. Pressing
	 * Start again then launches a new worker rather than resuming this one.
	 */
	private void jButtonPauseActionPerformed(ActionEvent e) {
		syncInProgress = true;
		jButtonStart.setEnabled(true);
		jButtonPause.setEnabled(false);
		jButtonStop.setEnabled(true);
		toggleState();
		// Interrupts the worker. How it reacts is up to manageUpload.
		manageThreadHandle.interrupt();
	}

	/**
	 * Clears syncInProgress so toggleState unlocks the settings, returns the buttons to their idle
	 * state, and interrupts the worker.
	 */
	private void jButtonStopActionPerformed(ActionEvent e) {
		syncInProgress = false;
		jButtonStart.setEnabled(true);
		jButtonPause.setEnabled(false);
		jButtonStop.setEnabled(false);
		toggleState();
		manageThreadHandle.interrupt();
		
	}
	
	/**
	 * Chooses the target settings file and writes its path into the settings field. The dialog is
	 * an open dialog labelled Save, and no file is created until Save runs.
	 */
	private void jButtonSettingsActionPerformed(ActionEvent e) {
		File defaultFile = new File(jTextFieldConfigSettingsFile.getText());
		JFileChooser chooser; 
		if(defaultFile.exists())
			chooser = new JFileChooser(defaultFile);
		else
			chooser = new JFileChooser();
		FileFilter saveFilter = new extensionFileFilter("xml", new String[] { "XML" });
		chooser.setDialogTitle("Grammafone - Grammafone - Select config settings file to save");
		chooser.setApproveButtonText("Save");
		chooser.setFileFilter(saveFilter);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showOpenDialog(null);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextFieldConfigSettingsFile.setText(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Runs on the event thread, so the window stays unresponsive until both steps finish. For
	 * example, a repository of "C:\repo" gives output paths "C:\repo//outputFiles.dat" and
	 * "C:\repo//outputFiles.xml".
	 */
	private void jButtonBuildActionPerformed(ActionEvent e) {
		ArrayList<String> listOfFilters = new ArrayList<String>();
		ArrayList<String> listOfSearchDirectory = new ArrayList<String>();
		ArrayList<String> listOfOutputFile = new ArrayList<String>();
		// fileList takes lists, and each one here has exactly one entry: the filter text, the
		// music location and the .dat output path.
		listOfFilters.add(jTextFieldFilterList.getText());
		listOfSearchDirectory.add(jTextFieldSyncDirectory.getText());
		listOfOutputFile.add(jTextFieldRepositoryDirectory.getText() + "//outputFiles.dat");
		newFileList = new fileList(listOfFilters, listOfSearchDirectory, listOfOutputFile);
		// This must finish before the fileData step, because addFileFromList below reads the same
		// .dat path that fileList was given as its output.
		newFileList.createFileList();
		//now store the contents of the outputfile.dat into the database
		fileData mp3FileList = new fileData(jTextFieldRepositoryDirectory.getText() + "//outputFiles.xml");
		// Reads entries from the .dat path and adds them to the .xml database. closeDatabase is
		// called with true at the end.
		mp3FileList.addFileFromList(listOfOutputFile.get(0));
		mp3FileList.closeDatabase(true);
	}

	/**
	 * Any exception from creating the launcher or opening the page is only printed, and the window
	 * carries on.
	 */
	private void jDonateButtonActionPerformed(ActionEvent e) {
		try {
			BrowserLauncher handleBrowser = new BrowserLauncher();
			handleBrowser.openURLinBrowser("http://www.musicsync.example/donate");
		}
		catch(Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Enables the settings widgets when no sync is active and disables them otherwise. The
	 * Settings and Build buttons are not in this list, so their state does not change here.
	 */
	private void toggleState() {
		boolean viewEnabled = !syncInProgress;
		jButtonLoad.setEnabled(viewEnabled);
		jButtonSave.setEnabled(viewEnabled);
		jButtonLocation.setEnabled(viewEnabled);
		jButtonRepository.setEnabled(viewEnabled);
		jCheckBoxFormatStructure.setEnabled(viewEnabled);
		jTextFieldConfigSettingsFile.setEnabled(viewEnabled);
		jTextFieldFilterList.setEnabled(viewEnabled);
		jTextFieldRepositoryDirectory.setEnabled(viewEnabled);
		jTextFieldServerName.setEnabled(viewEnabled);
		jTextFieldSyncDirectory.setEnabled(viewEnabled);
		jTextFieldUsername.setEnabled(viewEnabled);
		jPasswordField.setEnabled(viewEnabled);
	}

	
	private JTabbedPane jTabbedPane;
	private JPanel jPanelStatus;
	private JProgressBar jUploadProgressBar;
	private JLabel jLabelSyncStatus;
	private JLabel jLabelPercentage;
	private JButton jButtonStop;
	private JButton jButtonPause;
	private JButton jButtonStart;
	private JScrollPane jScrollPaneUploadOutput;
	private JTextArea jUploadOutputText;
	private JPanel jPanelConfigure;
	private JLabel jLabelMusicLocation;
	private JLabel jLabelRepository;
	private JLabel jLabelFilterList;
	private JTextField jTextFieldSyncDirectory;
	private JButton jButtonLocation;
	/**
	 * Holds the fixed filter text that Build reads.
	 */
	private JTextField jTextFieldFilterList;
	private JTextField jTextFieldRepositoryDirectory;
	private JButton jButtonRepository;
	private JLabel jLabelServer;
	private JLabel jLabelPassword;
	private JLabel jLabelUsername;
	private JTextField jTextFieldUsername;
	private JTextField jTextFieldServerName;
	private JPasswordField jPasswordField;
	private JCheckBox jCheckBoxFormatStructure;
	private JLabel jLabelSettings;
	/**
	 * Holds the path that Save writes to and that the Load and Settings choosers start from.
	 */
	private JTextField jTextFieldConfigSettingsFile;
	private JSeparator jSeparator;
	private JButton jButtonLoad;
	private JButton jButtonSave;
	private JButton jButtonSettings;
	private JButton jButtonBuild;
	private JPanel jPanelAbout;
	private JLabel jLabelSupport;
	private JLabel jLabelDate;
	private JLabel jLabelWebsite;
	private JButton jDonateButton;
}
