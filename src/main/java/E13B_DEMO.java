import com.sun.jna.Memory;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.CodeSource;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class E13B_DEMO extends JFrame {

	private JPanel contentPane;
	private JTextField textField;
	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	private JTextField textField_4;
	private JTextField textField_5;
	 /**
	  * Copied from the session array at each event so the native calls receive a plain int.
	  */
	 public static int SessionInt;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					E13B_DEMO frame = new E13B_DEMO();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	FileDialog fc = new FileDialog(this,"Choose a file", FileDialog.LOAD);

	/*----------------------------------------------------------------------
	   Exports a file from jar in order to be used
    ----------------------------------------------------------------------*/
	/**
	 * Copies a classpath resource to "." plus its name. For example, "/recoe13b.dll" becomes
	 * "./recoe13b.dll" in the working directory. An existing file is kept and never overwritten.
	 * Errors are printed, and the result is always true.
	 */
	private static boolean extract_File(String fileToExtract)
	{
	  try
	  {
		InputStream in = E13B_DEMO.class.getResourceAsStream (fileToExtract);
		File fileOut = new File ("." + fileToExtract);
		if(!fileOut.exists()){
			DataOutputStream writer = new DataOutputStream(new FileOutputStream(fileOut));
			int oneChar = 0;
			// Copies one byte per read. read returns -1 only at end of stream, so each byte value
			// 0..255 is written as is.
			while ( (oneChar = in.read()) != -1)
	  			writer.write(oneChar);
			writer.close();
		} else {
			System.out.println (fileToExtract + " --> exported");
		}
	    in.close();   // do not forget to close resource
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  return (true);
	} // End of extract_File 

	/**
	 * Returns current when it already has an index for lineLength. Otherwise it returns a new
	 * array of lineLength + 1 slots, so that the native side can write lineLength entries.
	 * For example, lineLength 256 against 256 slots grows to 257. Each slot holds its own index,
	 * matching the callers' initial fill.
	 */
	private static float[] confidenceBuffer(float[] current, int lineLength)
	{
		if (lineLength < current.length)
			return current;
		float[] grown = new float[lineLength + 1];
		for (int i = 0; i < grown.length; i++)
			grown[i] = i;
		return grown;
	}

	/**
	 * The native side writes into this block, so it must be sized before E13B_ResultLineChars. It
	 * reserves two bytes for each of lineLength + 1 slots, using long arithmetic so a huge length
	 * cannot overflow int. For example, length 300 needs 602 bytes, which exceeds the initial 512,
	 * so a new block is made. Any length of 255 or less keeps the 512-byte block.
	 */
	private static Memory charBuffer(Memory current, int lineLength)
	{
		long needed = 2L * ((long) lineLength + 1L);
		return needed > current.size() ? new Memory(needed) : current;
	}
	/**
	 * Create the frame.
	 */
	public E13B_DEMO() {
		setTitle("E13B Demo");
		CodeSource codeSource = E13B_DEMO.class.getProtectionDomain().getCodeSource();
		try{
			// Prepends the jar's folder to jna.library.path, using ';' as the Windows path
			// separator. This must run before RecoE13Bapi.INSTANCE is first touched, because the
			// library loads in that interface's static initializer. Any failure here is ignored
			// and the property stays as it was.
			String libpath = System.getProperty("jna.library.path");
			File jarFile = new File(codeSource.getLocation().toURI().getPath());
			String jarDir = jarFile.getParentFile().getPath();
			jarDir = (jarDir + ";" + libpath);
			System.setProperty("jna.library.path", jarDir);
			libpath = System.getProperty("jna.library.path");
			System.out.println("jna library path --> " + libpath);
			System.out.println("jar         path --> " + jarDir);
		}catch(Exception ex){
		}
		extract_File("/recoe13b.dll");
		RecoE13Bapi dllRecoE13B = RecoE13Bapi.INSTANCE;
		Clpbrd dllClpbrd = Clpbrd.INSTANCE;
		// One-slot array that E13B_Init fills with the session handle. It is final so the
		// listeners below can read it.
		final int [] Session = new int[1];
		String Licence = "demo";
		String Password = "demo";
		dllRecoE13B.E13B_Init(Licence, Password, Session);
		
		
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 659, 392);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("EXPECTED CHAR");
		lblNewLabel.setBounds(318, 68, 99, 14);
		contentPane.add(lblNewLabel);
		
		 textField = new JTextField();
		 textField.setText("0");
		textField.setBounds(411, 61, 120, 28);
		contentPane.add(textField);
		textField.setColumns(10);
		
		textField_1 = new JTextField();
		textField_1.setText("150");
		textField_1.setBounds(411, 100, 120, 28);
		contentPane.add(textField_1);
		textField_1.setColumns(10);
		
		textField_2 = new JTextField();
		textField_2.setText(":");
		textField_2.setBounds(119, 174, 120, 28);
		contentPane.add(textField_2);
		textField_2.setColumns(10);
		
		textField_3 = new JTextField();
		textField_3.setText(";");
		textField_3.setBounds(119, 213, 120, 30);
		contentPane.add(textField_3);
		textField_3.setColumns(10);
		
		textField_4 = new JTextField();
		textField_4.setText("<");
		textField_4.setBounds(119, 254, 120, 28);
		contentPane.add(textField_4);
		textField_4.setColumns(10);
		
		textField_5 = new JTextField();
		textField_5.setText("=");
		textField_5.setBounds(119, 293, 120, 32);
		contentPane.add(textField_5);
		textField_5.setColumns(10);
		
		JLabel lblNewLabel_1 = new JLabel("BSB SYMBOL");
		lblNewLabel_1.setBounds(19, 181, 83, 14);
		contentPane.add(lblNewLabel_1);
		
		JLabel lblNewLabel_2 = new JLabel("DOMESTIC SYMBOL");
		lblNewLabel_2.setBounds(19, 221, 99, 14);
		contentPane.add(lblNewLabel_2);
		
		JLabel lblNewLabel_3 = new JLabel("AMOUNT SYMBOL");
		lblNewLabel_3.setBounds(19, 261, 99, 14);
		contentPane.add(lblNewLabel_3);
		
		JLabel lblNewLabel_4 = new JLabel("DASH SYMBOL");
		lblNewLabel_4.setBounds(19, 302, 73, 14);
		contentPane.add(lblNewLabel_4);
		
		JLabel lblNewLabel_5 = new JLabel("MAX RESOLUTION");
		lblNewLabel_5.setBounds(318, 107, 89, 14);
		contentPane.add(lblNewLabel_5);
		
		JLabel lblNewLabel_6 = new JLabel("(0=auto)");
		lblNewLabel_6.setBounds(541, 68, 46, 14);
		contentPane.add(lblNewLabel_6);
		
		JRadioButton rdbtnNewRadioButton = new JRadioButton("CLASSIC");
		rdbtnNewRadioButton.setBounds(79, 30, 109, 23);
		contentPane.add(rdbtnNewRadioButton);
		
		final JRadioButton rdbtnNewRadioButton_1 = new JRadioButton("ADVANCED");
		
		rdbtnNewRadioButton_1.setSelected(true);
		rdbtnNewRadioButton_1.setBounds(318, 30, 109, 23);
		contentPane.add(rdbtnNewRadioButton_1);
		ButtonGroup engineGroup = new ButtonGroup();
		engineGroup.add(rdbtnNewRadioButton);
		engineGroup.add(rdbtnNewRadioButton_1);
		
		final JCheckBox chckbxNewCheckBox = new JCheckBox("MULTI SPECTRAL ");
		chckbxNewCheckBox.setSelected(true);
		chckbxNewCheckBox.setBounds(318, 135, 200, 28);
		contentPane.add(chckbxNewCheckBox);
		
		JButton btnNewButton = new JButton("Recognize Image In Clipboard");
		btnNewButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Each click starts with 256 confidences and a 512-byte buffer. Both grow below
				// only if the recognized line needs more.
				float []Confidences = new float[256];
				int [] LineLen = new int[1];
				Memory Buffer = new Memory(512);
				for (int i = 0 ; i < 256; i++)
				{
					Confidences[i] = i;
				}
				
				String RecognizeData;
				float MinConf = 100f;
				// 8 is the Windows CF_DIB clipboard format. hwnd 0 opens the clipboard without an
				// owner window.
				int vbCFDIB = 8;   
				int hwnd = 0;
				SessionInt = Session[0];
				 // The clipboard stays open until after the result dialog, and is closed even when a
				 // step below throws. The handle from GetClipboardData belongs to the clipboard and is
				 // valid only while it is open.
				 dllClpbrd.OpenClipboard(hwnd);  
				 try {
				 int DIBHandle = dllClpbrd.GetClipboardData(vbCFDIB); 
				int Errore;
				// ADVANCED selects engine 0 without space recognition and also sends expected
				// chars, max resolution and the multispectral flag. CLASSIC selects engine 1 with
				// space recognition and leaves those three settings as the session last had them.
				if (rdbtnNewRadioButton_1.isSelected() == true)
				{
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_RECOGNIZESPACE,0);
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_ENGINE,0);
					// parseInt throws NumberFormatException on a non-numeric entry. The label
					// marks 0 as automatic.
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_EXPECTEDCHARS,Integer.parseInt(textField.getText()));
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MAXRESOLUTION,Integer.parseInt(textField_1.getText()));
					if (chckbxNewCheckBox.isSelected() == true)
					{
						Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MULTISPECTRAL,1);
					}
					else
					{
						Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MULTISPECTRAL,0);
					}
				}
				else
				{
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_RECOGNIZESPACE,1);
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_ENGINE,1);
				}
				// Only the first character of each symbol field is sent, as its char code. An
				// empty field throws StringIndexOutOfBoundsException.
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL1, textField_2.getText().charAt(0));
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL2, textField_3.getText().charAt(0));
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL3, textField_4.getText().charAt(0));
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL4, textField_5.getText().charAt(0));
				
				
				 Errore = dllRecoE13B.E13B_Read(SessionInt, DIBHandle, true);
				 Errore = dllRecoE13B.E13B_ResultLineLength(SessionInt,0,LineLen);
				 Confidences = confidenceBuffer(Confidences, LineLen[0]);
				 Buffer = charBuffer(Buffer, LineLen[0]);
				 Errore = dllRecoE13B.E13B_ResultLineChars(SessionInt, 0, Buffer);
			
				 
				  RecognizeData = Buffer.getString(0);
				  System.out.println(Errore);
				  Errore = dllRecoE13B.E13B_ResultLineConfidences(SessionInt, 0, Confidences);
				  // Reads the LineLen entries of the line. MinConf starts at 100, so the shown
				  // value never exceeds 100.
				  for (int k = 0; k < LineLen[0]; k++)
		    	  {
		    		  if (Confidences[k] < MinConf )
		    			  MinConf = Confidences[k];
		    	  }

				  
				  	JOptionPane.showMessageDialog(null,"Recognized data: "+RecognizeData+ "\n"+"Min confidence: "+MinConf+"%");    
				  	
				  	 System.out.println("Recognized data: "+RecognizeData+ "\n"+"Min confidence: "+MinConf+"%");
				 } finally {
				  	dllClpbrd.CloseClipboard();
				 }
			}
		});
		btnNewButton.setBounds(318, 195, 213, 40);
		contentPane.add(btnNewButton);
		
		JButton btnNewButton_1 = new JButton("Recognize Image from File");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				float []Confidences = new float[256];
				int [] LineLen = new int[1];
				Memory Buffer = new Memory(512);
				for (int i = 0 ; i < 256; i++)
				{
					Confidences[i] = i;
				}
				String RecognizeData;
				float MinConf = 100f;
				SessionInt = Session[0];
				fc.setDirectory("C:\\");
				// The dialog is modal, so this blocks until a file is chosen or the choice is
				// cancelled. getFile returns null on cancel.
				fc.setVisible(true);
				String fn = fc.getFile();
				String dir = fc.getDirectory();
				if(fn == null) {
					System.out.println("You cancelled the choice");
				}
				else 
				{
				    String file = dir + fn;
				     int DIBHandle = dllRecoE13B.E13B_LoadImage(SessionInt,file);
				     // A zero handle means the image was not loaded, and nothing is shown.
				     if (DIBHandle != 0)
				     {
				    	 
				    	 int Errore; 
				    	 if (rdbtnNewRadioButton_1.isSelected() == true)
							{
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_RECOGNIZESPACE,0);
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_ENGINE,0);
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_EXPECTEDCHARS,Integer.parseInt(textField.getText()));
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MAXRESOLUTION,Integer.parseInt(textField_1.getText()));
								if (chckbxNewCheckBox.isSelected() == true)
								{
									Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MULTISPECTRAL,1);
								}
								else
								{
									Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MULTISPECTRAL,0);
								}
							}
							else
							{
								Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_RECOGNIZESPACE,1);
								Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_ENGINE,1);
							}
				    	  
				    	   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL1, textField_2.getText().charAt(0));
						   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL2, textField_3.getText().charAt(0));
						   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL3, textField_4.getText().charAt(0));
						   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL4, textField_5.getText().charAt(0));
						   
						   Errore = dllRecoE13B.E13B_Read(SessionInt, DIBHandle, true);
							 Errore = dllRecoE13B.E13B_ResultLineLength(SessionInt,0,LineLen);
							 Confidences = confidenceBuffer(Confidences, LineLen[0]);
							 Buffer = charBuffer(Buffer, LineLen[0]);
							 Errore = dllRecoE13B.E13B_ResultLineChars(SessionInt, 0, Buffer);
						     RecognizeData = Buffer.getString(0);
						     Errore = dllRecoE13B.E13B_ResultLineConfidences(SessionInt, 0, Confidences); 
						   for (int k = 0; k < LineLen[0]; k++)
					    	  {
					    		  if (Confidences[k] < MinConf )
					    			  MinConf = Confidences[k];
					    	  }

							  
							  	JOptionPane.showMessageDialog(null,"Recognized data: "+RecognizeData+ "\n"+"Min confidence: "+MinConf+"%");    
							  	
							  	 System.out.println("Recognized data: "+RecognizeData+ "\n"+"Min confidence: "+MinConf+"%");
				     }
				}
			}
		});
		btnNewButton_1.setBounds(318, 261, 213, 44);
		contentPane.add(btnNewButton_1);
	
	
		 // With EXIT_ON_CLOSE, window listeners run before the JVM exits, so E13B_Done releases
		 // the session first.
		 this.addWindowListener(new WindowAdapter() {
	            @Override
	            public void windowClosing(WindowEvent e) {
	            	SessionInt = Session[0];
	            	dllRecoE13B.E13B_Done(SessionInt);
	                
	            }      
	        });
	}
}
