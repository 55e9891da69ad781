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
	private JTextField textFieldExpectedChars;
	private JTextField textFieldMaxResolution;
	private JTextField textFieldBsbSymbol;
	private JTextField textFieldDomesticSymbol;
	private JTextField textFieldAmountSymbol;
	private JTextField textFieldDashSymbol;
	 /**
	  * Copied from the Session array before each native call made by the handlers and the window
	  * listener.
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
	/**
	 * Created by a field initializer, so it exists before the constructor body runs; the file
	 * handler reuses this one modal dialog on every click.
	 */
	FileDialog fc = new FileDialog(this,"Choose a file", FileDialog.LOAD);

	/*----------------------------------------------------------------------
	   Exports a file from jar in order to be used
    ----------------------------------------------------------------------*/
	private static boolean extract_File(String fileToExtract)
	{
	  try
	  {
		// If the resource is absent, getResourceAsStream returns null and the read below throws;
		// the catch block prints the failure rather than passing it to the caller.
		InputStream in = E13B_DEMO.class.getResourceAsStream (fileToExtract);
		// The leading "." makes the path relative to the working directory, so "/recoe13b.dll" is
		// written to "./recoe13b.dll".
		File fileOut = new File ("." + fileToExtract);
		// An existing copy is kept unchanged and only reported on the console, so a file already
		// there is never overwritten.
		if(!fileOut.exists()){
			DataOutputStream writer = new DataOutputStream(new FileOutputStream(fileOut));
			int oneChar = 0;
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
	  // The result is true whether the copy happened, was skipped, or failed inside the try block.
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
		// A length of 255 against the initial 256 slots keeps the current array, because index 255
		// already exists.
		if (lineLength < current.length)
			return current;
		float[] grown = new float[lineLength + 1];
		for (int i = 0; i < grown.length; i++)
			grown[i] = i;
		return grown;
	}

	/**
	 * Gives room for lineLength + 1 units of two bytes each, the extra unit being the terminator.
	 * For example, 300 needs 602 bytes, more than the initial 512, so a new block is allocated,
	 * while 255 needs exactly 512 and keeps the current one. The long arithmetic keeps a large
	 * lineLength from overflowing int.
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
		// The code source locates the jar or class folder this class was loaded from, and its
		// parent directory is added to the native search path.
		CodeSource codeSource = E13B_DEMO.class.getProtectionDomain().getCodeSource();
		try{
			String libpath = System.getProperty("jna.library.path");
			// Converting through toURI().getPath() turns URL escapes such as %20 back into plain
			// path characters.
			File jarFile = new File(codeSource.getLocation().toURI().getPath());
			String jarDir = jarFile.getParentFile().getPath();
			// The jar directory comes first, so JNA looks there before any previously configured
			// path.
			jarDir = (jarDir + ";" + libpath);
			// This must happen before RecoE13Bapi is first used, because its INSTANCE field loads
			// the library when the interface is initialized. Any exception in this block is
			// swallowed and the previous path stays in effect.
			System.setProperty("jna.library.path", jarDir);
			libpath = System.getProperty("jna.library.path");
			System.out.println("jna library path --> " + libpath);
			System.out.println("jar         path --> " + jarDir);
		}catch(Exception ex){
		}
		// The DLL is copied out before the library is loaded.
		extract_File("/recoe13b.dll");
		// This is the first use of RecoE13Bapi that needs initialization, since the parameter
		// constants used in the handlers are compile-time constants, so the library loads here.
		RecoE13Bapi dllRecoE13B = RecoE13Bapi.INSTANCE;
		Clpbrd dllClpbrd = Clpbrd.INSTANCE;
		// Final one-element array, so the anonymous listeners can read the handle that E13B_Init
		// writes into slot 0.
		final int [] Session = new int[1];
		String Licence = "demo";
		String Password = "demo";
		// The returned status is not kept, and every later call uses whatever value Session[0]
		// holds.
		dllRecoE13B.E13B_Init(Licence, Password, Session);
		
		
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 659, 392);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, each setBounds below places its component at absolute pixel
		// coordinates inside the 659 by 392 frame.
		contentPane.setLayout(null);
		
		JLabel lblExpectedChar = new JLabel("EXPECTED CHAR");
		lblExpectedChar.setBounds(318, 68, 99, 14);
		contentPane.add(lblExpectedChar);
		
		 textFieldExpectedChars = new JTextField();
		 // The default of 0 matches the "(0=auto)" hint placed next to this field.
		 textFieldExpectedChars.setText("0");
		textFieldExpectedChars.setBounds(411, 61, 120, 28);
		contentPane.add(textFieldExpectedChars);
		textFieldExpectedChars.setColumns(10);
		
		textFieldMaxResolution = new JTextField();
		textFieldMaxResolution.setText("150");
		textFieldMaxResolution.setBounds(411, 100, 120, 28);
		contentPane.add(textFieldMaxResolution);
		textFieldMaxResolution.setColumns(10);
		
		textFieldBsbSymbol = new JTextField();
		textFieldBsbSymbol.setText(":");
		textFieldBsbSymbol.setBounds(119, 174, 120, 28);
		contentPane.add(textFieldBsbSymbol);
		textFieldBsbSymbol.setColumns(10);
		
		textFieldDomesticSymbol = new JTextField();
		textFieldDomesticSymbol.setText(";");
		textFieldDomesticSymbol.setBounds(119, 213, 120, 30);
		contentPane.add(textFieldDomesticSymbol);
		textFieldDomesticSymbol.setColumns(10);
		
		textFieldAmountSymbol = new JTextField();
		textFieldAmountSymbol.setText("<");
		textFieldAmountSymbol.setBounds(119, 254, 120, 28);
		contentPane.add(textFieldAmountSymbol);
		textFieldAmountSymbol.setColumns(10);
		
		textFieldDashSymbol = new JTextField();
		textFieldDashSymbol.setText("=");
		textFieldDashSymbol.setBounds(119, 293, 120, 32);
		contentPane.add(textFieldDashSymbol);
		textFieldDashSymbol.setColumns(10);
		
		JLabel lblBsbSymbol = new JLabel("BSB SYMBOL");
		lblBsbSymbol.setBounds(19, 181, 83, 14);
		contentPane.add(lblBsbSymbol);
		
		JLabel lblDomesticSymbol = new JLabel("DOMESTIC SYMBOL");
		lblDomesticSymbol.setBounds(19, 221, 99, 14);
		contentPane.add(lblDomesticSymbol);
		
		JLabel lblAmountSymbol = new JLabel("AMOUNT SYMBOL");
		lblAmountSymbol.setBounds(19, 261, 99, 14);
		contentPane.add(lblAmountSymbol);
		
		JLabel lblDashSymbol = new JLabel("DASH SYMBOL");
		lblDashSymbol.setBounds(19, 302, 73, 14);
		contentPane.add(lblDashSymbol);
		
		JLabel lblMaxResolution = new JLabel("MAX RESOLUTION");
		lblMaxResolution.setBounds(318, 107, 89, 14);
		contentPane.add(lblMaxResolution);
		
		JLabel lblAuto = new JLabel("(0=auto)");
		lblAuto.setBounds(541, 68, 46, 14);
		contentPane.add(lblAuto);
		
		JRadioButton rdbtnClassic = new JRadioButton("CLASSIC");
		rdbtnClassic.setBounds(79, 30, 109, 23);
		contentPane.add(rdbtnClassic);
		
		final JRadioButton rdbtnAdvanced = new JRadioButton("ADVANCED");
		
		rdbtnAdvanced.setSelected(true);
		rdbtnAdvanced.setBounds(318, 30, 109, 23);
		contentPane.add(rdbtnAdvanced);
		// The group keeps exactly one engine selected, so the handlers only test rdbtnAdvanced and
		// treat everything else as the classic engine.
		ButtonGroup engineGroup = new ButtonGroup();
		engineGroup.add(rdbtnClassic);
		engineGroup.add(rdbtnAdvanced);
		
		final JCheckBox chckbxMultiSpectral = new JCheckBox("MULTI SPECTRAL ");
		chckbxMultiSpectral.setSelected(true);
		chckbxMultiSpectral.setBounds(318, 135, 200, 28);
		contentPane.add(chckbxMultiSpectral);
		
		JButton btnRecognizeClipboard = new JButton("Recognize Image In Clipboard");
		btnRecognizeClipboard.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Fresh buffers on every click: 256 confidence slots, each preset to its own
				// index, and 512 bytes, which is 256 two-byte units, for the characters.
				float []Confidences = new float[256];
				int [] LineLen = new int[1];
				Memory Buffer = new Memory(512);
				for (int i = 0 ; i < 256; i++)
				{
					Confidences[i] = i;
				}
				
				String RecognizeData;
				float MinConf = 100f;
				int vbCFDIB = 8;   
				int hwnd = 0;
				SessionInt = Session[0];
				 // The clipboard stays open until after the result dialog, and is closed even when a
				 // step below throws. The handle from GetClipboardData belongs to the clipboard and is
				 // valid only while it is open.
				 dllClpbrd.OpenClipboard(hwnd);  
				 // Everything from here to the dialog is inside try, so a NumberFormatException
				 // from an empty or non-numeric field, or an exception from an empty symbol field,
				 // still reaches the finally block.
				 try {
				 int DIBHandle = dllClpbrd.GetClipboardData(vbCFDIB); 
				int Errore;
				// The advanced engine sends ENGINE 0 with RECOGNIZESPACE 0 plus the
				// expected-character count, maximum resolution and multi-spectral flag. The
				// classic engine sends only ENGINE 1 and RECOGNIZESPACE 1.
				if (rdbtnAdvanced.isSelected() == true)
				{
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_RECOGNIZESPACE,0);
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_ENGINE,0);
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_EXPECTEDCHARS,Integer.parseInt(textFieldExpectedChars.getText()));
					Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MAXRESOLUTION,Integer.parseInt(textFieldMaxResolution.getText()));
					if (chckbxMultiSpectral.isSelected() == true)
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
				// Only the first character of each symbol field is sent, widened to its int code;
				// for example, ":" is sent as 58.
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL1, textFieldBsbSymbol.getText().charAt(0));
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL2, textFieldDomesticSymbol.getText().charAt(0));
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL3, textFieldAmountSymbol.getText().charAt(0));
				Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL4, textFieldDashSymbol.getText().charAt(0));
				
				
				 // Only line index 0 is queried after the read. Its length is fetched first so
				 // that both buffers can be grown before the native side writes characters and
				 // confidences into them.
				 Errore = dllRecoE13B.E13B_Read(SessionInt, DIBHandle, true);
				 Errore = dllRecoE13B.E13B_ResultLineLength(SessionInt,0,LineLen);
				 Confidences = confidenceBuffer(Confidences, LineLen[0]);
				 Buffer = charBuffer(Buffer, LineLen[0]);
				 Errore = dllRecoE13B.E13B_ResultLineChars(SessionInt, 0, Buffer);
			
				 
				  RecognizeData = Buffer.getString(0);
				  // Each status is overwritten by the next call; this prints the one returned by
				  // E13B_ResultLineChars, where 0 is E13B_OK.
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
		btnRecognizeClipboard.setBounds(318, 195, 213, 40);
		contentPane.add(btnRecognizeClipboard);
		
		JButton btnRecognizeFile = new JButton("Recognize Image from File");
		btnRecognizeFile.addActionListener(new ActionListener() {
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
				// The dialog is reset to this folder on each click. Because FileDialog is modal,
				// setVisible(true) blocks until the user picks a file or cancels.
				fc.setDirectory("C:\\");
				fc.setVisible(true);
				String fn = fc.getFile();
				String dir = fc.getDirectory();
				// getFile returns null on cancel, and then no native call is made.
				if(fn == null) {
					System.out.println("You cancelled the choice");
				}
				else 
				{
				    String file = dir + fn;
				     // The path is the chosen directory concatenated with the file name, because
				     // getDirectory already ends with a separator.
				     int DIBHandle = dllRecoE13B.E13B_LoadImage(SessionInt,file);
				     // A zero handle means the image could not be loaded, and the click then ends
				     // without a dialog or console output.
				     if (DIBHandle != 0)
				     {
				    	 
				    	 int Errore; 
				    	 if (rdbtnAdvanced.isSelected() == true)
							{
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_RECOGNIZESPACE,0);
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_ENGINE,0);
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_EXPECTEDCHARS,Integer.parseInt(textFieldExpectedChars.getText()));
								 Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_MAXRESOLUTION,Integer.parseInt(textFieldMaxResolution.getText()));
								if (chckbxMultiSpectral.isSelected() == true)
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
				    	  
				    	   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL1, textFieldBsbSymbol.getText().charAt(0));
						   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL2, textFieldDomesticSymbol.getText().charAt(0));
						   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL3, textFieldAmountSymbol.getText().charAt(0));
						   Errore = dllRecoE13B.E13B_SetParameter(SessionInt,RecoE13Bapi.E13BPARAM_SYMBOL4, textFieldDashSymbol.getText().charAt(0));
						   
						   Errore = dllRecoE13B.E13B_Read(SessionInt, DIBHandle, true);
							 Errore = dllRecoE13B.E13B_ResultLineLength(SessionInt,0,LineLen);
							 Confidences = confidenceBuffer(Confidences, LineLen[0]);
							 Buffer = charBuffer(Buffer, LineLen[0]);
							 Errore = dllRecoE13B.E13B_ResultLineChars(SessionInt, 0, Buffer);
						     RecognizeData = Buffer.getString(0);
						     Errore = dllRecoE13B.E13B_ResultLineConfidences(SessionInt, 0, Confidences); 
						   // With confidences of 97.5, 88 and 99 the result is 88. A line length
						   // of 0 leaves the shown value at 100.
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
		btnRecognizeFile.setBounds(318, 261, 213, 44);
		contentPane.add(btnRecognizeFile);
	
	
		 // JFrame runs window listeners before its EXIT_ON_CLOSE handling, so E13B_Done receives
		 // the session handle before the process exits.
		 this.addWindowListener(new WindowAdapter() {
	            @Override
	            public void windowClosing(WindowEvent e) {
	            	SessionInt = Session[0];
	            	dllRecoE13B.E13B_Done(SessionInt);
	                
	            }      
	        });
	}
}
