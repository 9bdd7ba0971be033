/*
 * Translates a list of prepared text fragments into a concrete printer language through a static
 * facade. Settings picks a PrinterDriver from the printer and document type, and the other static
 * methods forward to it, so Settings must run before any of them. Print wires the streams, context
 * and printer settings into the driver, applies the page and font options, and feeds each fragment
 * as plain or escaped text, returning a status code. PrintInThread queues jobs on a PrintQueue,
 * whose single worker thread runs Settings then Print for each job and reports failures through
 * the job's handler. Other helpers upload a font file and record its ID in shared preferences,
 * encode strings with the package's charsets, and write tag-stripped text to a file.
 */
package ru.alleno.apprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import ru.alleno.FileSystem.DictHelper;

/**
 * ApPrint class is a translator of prepared abstract data to concrete printer language. 
 *
 */
public class ApPrint {
	
	/**
	 * Font type codes accepted by uploadFont; each one selects the preference key that receives
	 * the uploaded font ID.
	 */
	private static final int FONTTYPE_NORMAL     = 1;
	
	private static final int FONTTYPE_BOLD       = 2;
	
	private static final int FONTTYPE_ITALIC     = 3;
	
	private static final int FONTTYPE_BOLDITALIC = 4;
	
	/**
	 * Keys in the SHARED_PREF store under which uploadFont records font IDs.
	 */
	static final String FONT_NORMAL_KEY     = "CStructPrint_Font_Normal";
	
	static final String FONT_BOLD_KEY       = "CStructPrint_Font_Bold";
	
	static final String FONT_ITALIC_KEY     = "CStructPrint_Font_Italic";
	
	static final String FONT_BOLDITALIC_KEY = "CStructPrint_Font_BoldItalic";
	
	static final String SHARED_PREF = "AgentP2Prefs";

	/**
	 * Driver chosen by the last Settings call and shared by every forwarding method; it is null
	 * until Settings has run, so earlier calls throw NullPointerException.
	 */
	private static PrinterDriver _driver;
	
	private static int  _status;
	
	
	/**
	 * Status codes returned by Print and uploadFont and sent as the message what value to
	 * handlers.
	 */
	final static int STATUS_OK             = 0;

	final static int STATUS_IO_ERROR       = 2;
	
	final static int STATUS_ENCODING_ERROR = 4;
    

	/** Outputs text printSettings*/
	private static PrintSettings _settings = null;
	

	/**
	 * Kept across Settings calls when null is passed, so a job without printer settings reuses the
	 * previous job's.
	 */
	private static PrinterSettings _printerSettings = null;
	
	/**
	 * Handler of the latest PrintInThread call; the CPCL driver posts status 0 to it when printing
	 * finishes.
	 */
	public static Handler _handler = null;
	
	/**
	 * Initializes output stream settings to object
	 */
	/**
	 *  @param  outputSettings          Output options.
	 *  @param  printerSettings	        Printer options.
	 *
	 */
	public static void Settings(PrintSettings outputSettings , PrinterSettings printerSettings)
	{

		// Dereferenced just below, so outputSettings must not be null.
		_settings = outputSettings;
		
		if (printerSettings != null)
		   _printerSettings  = printerSettings;
		
		// HP PCL gets a plain or an HTML driver depending on the document type, ZPL and CPCL get
		// their own drivers, and any other printer type gets TextDriver with the type passed on.
		if (_settings.GetPrinterType() == Printers.HPPCLTEXT) {
			if (_settings.GetDocumentType() == DocumentsTypes.TEXT_DOCUMENT){
				_driver = new PCL3Driver();
			} else {
				_driver = new HTMLPCL3Driver();
			}
		} else if (_settings.GetPrinterType() == Printers.ZPL) {
	    	_driver = new ZplTextDriver();
		} else if (_settings.GetPrinterType() == Printers.CPCL){
			_driver = new CpclTextDriver();
		} else {
			_driver = new TextDriver(outputSettings.GetPrinterType());
		}
		
	}
	
	public static void NextLine()
	{
		_driver.NextLine();
	}
	
	/**
	 * Returns 1 whatever the driver does.
	 */
	public static int NewPage()
	{
		
			_driver.NewPage();
		
			return 1;
	}
	
	public static void Start() throws IOException {
		_driver.Start();
	}
	
	public static void End() throws IOException {
		_driver.End();
	}
	
	public static void Clean() {
		_driver.Clean();
	}
	
	public static void ResetPrinter() throws IOException 
	{
		_driver.ResetPrinter();
	}
	
	public static void SetBold(boolean value) throws IOException 
	{
		_driver.SetBold(value);
	}
	
	
	/**
	 * Print command for italic format
	 * @param value becomes true if use italic format
	 */
	public static void SetItalic(boolean value) throws IOException 
	{
		_driver.SetItalic(value);
	}

	/**
	 * Print command for underline format.
	 * 
	 **/
	public static void SetUnderline(boolean value) throws IOException 
	{
		_driver.SetUnderline(value);
	}
	

	/**
	 * Adds text to the printer buffer.
	 * @param text String to print
	 */
	public static void AddText(String text) throws IOException 
	{
		_driver.AddText(text);
	}
	
		
	// The font ID is the text from offset 3 up to the 'D' marker
	static  int getFontID(byte[] buffer){
		StringBuilder sb=new StringBuilder();
		// Reads digits from offset 3 until a 'D' byte or the end of the buffer. With no digits, or
		// with non-digit bytes before 'D', parseInt throws NumberFormatException, which uploadFont
		// reports as STATUS_IO_ERROR.
		for (int pos=3; pos<buffer.length && buffer[pos]!='D'; pos++){
			sb.append((char)buffer[pos]);
		}
		// For example, a buffer starting with three bytes followed by "12D" yields 12.
		return Integer.parseInt(sb.toString());
	}

	/**
	 * The status reaches handler on the new thread about a minute after the upload ends, because
	 * uploadFontTask sleeps first.
	 */
	public static void uploadFontInThread(Context context, String font, OutputStream out, int fontType, Handler handler){
		
		Runnable uploadHandler = new uploadFontTask(context, font, out, fontType, handler);
		Thread thread = new Thread(uploadHandler);
		thread.start();		
	}
	
	private static class uploadFontTask implements Runnable {
		Context context;
		String font;
		OutputStream out;
		int fontType;
		Handler handler;
		
		uploadFontTask (Context _context, String _font, OutputStream _out, int _fontType, Handler _handler){
			this.context = _context;
			this.font = _font;
			this.out = _out;
			this.fontType = _fontType;
			this.handler = _handler;
		}

		@Override
		public void run() {
			int status =	ApPrint.uploadFont(context,font, out, fontType);
			try {
				// The message is sent only after this 60-second pause, on failure as well as on
				// success.
				Thread.sleep( 60000 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.handler.obtainMessage( status ).sendToTarget();
		}
	}
	
	/**
	 * Copies the font file to the output in 256-byte chunks and stores the font ID parsed from the
	 * first chunk under the preference key for fontType. Returns STATUS_IO_ERROR on a missing file,
	 * a failed read or write or an unreadable font ID; an unknown fontType still commits with no key
	 * written.
	 */
	public static int uploadFont (Context context, String font,OutputStream out, int fontType) {
		// getFontID either returns a parsed number or throws, so the -1 check below returns 0
		// without storing anything only when the file itself holds -1 as its ID.
		int nFontId = -1;
		File fontFile = new File(font);
		try {
			 @SuppressWarnings("resource")
			FileInputStream fis = new FileInputStream(fontFile);
			 int nLastReadBytes;
			 final int BUF_SIZE = 256;
			 byte[] buffer = new byte[BUF_SIZE];
			 try {
				// For an empty file, read returns -1 and the buffer stays zeroed, so getFontID
				// finds no digits and throws, giving STATUS_IO_ERROR with nothing written.
				nLastReadBytes = fis.read(buffer, 0, BUF_SIZE);
				// The ID is parsed before the copy loop, so a bad ID returns before any byte
				// reaches out.
				nFontId = getFontID(buffer);
				while (nLastReadBytes > 0){
				    out.write(buffer, 0, nLastReadBytes);
				    nLastReadBytes = fis.read(buffer, 0, BUF_SIZE);
				}

				if (nFontId == -1){
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return STATUS_IO_ERROR;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return STATUS_IO_ERROR;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return STATUS_IO_ERROR;
		}
		// Mode 0 is MODE_PRIVATE; commit writes the preference synchronously before 0 is returned.
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREF, 0);
		SharedPreferences.Editor editor = settings.edit();
		switch (fontType){
		case FONTTYPE_NORMAL:
			editor.putInt(FONT_NORMAL_KEY, nFontId);
			break;
		case FONTTYPE_BOLD:
			editor.putInt(FONT_BOLD_KEY, nFontId);
			break;
		case FONTTYPE_BOLDITALIC:
			editor.putInt(FONT_BOLDITALIC_KEY, nFontId);
			break;
		case FONTTYPE_ITALIC:
			editor.putInt(FONT_ITALIC_KEY, nFontId);
			break;
		}
		editor.commit();
		
		return 0;
	}
	
	
	/**
	 * Everything one queued job needs; handler receives the job's status when printing fails.
	 */
	private static class PrintData {
		Context context;
		InputStream inputStream;
		OutputStream out;
		private PrinterSettings printerSettings;
		PrintSettings settings;
		TextDocFragment[] data;
		Handler mHandler, handler;

		PrintData( Context _context, TextDocFragment[] _data, PrintSettings _settings, PrinterSettings _printerSettings, InputStream  _inputStream, OutputStream _out, Handler _handler){
			context = _context;
			inputStream = _inputStream;
			out = _out;
			printerSettings = _printerSettings;
			settings = _settings;
			data = _data;
			handler = _handler;
		}
	}
	
	/**
	 * FIFO of print jobs run one after another by a single worker thread. _isRun tells the worker
	 * loop to continue and _thread is the current worker; addTask, abort and the worker's list
	 * access all synchronize on the queue.
	 */
	static class PrintQueue {
		private boolean _isRun;
		private List<PrintData> _data;
		private Thread _thread;


		public PrintQueue() {
			this._data = new ArrayList<PrintData>();
			this._isRun = false;
			this._thread = null;
		}
		
		/**
		 * Starts a worker only when none is running; otherwise the running worker reaches the new
		 * job in order.
		 */
		public synchronized void addTask( PrintData printData ) {
			this._data.add( printData );
			if ( !this._isRun ) {
				Start();
			}
		}
		
		private Runnable _printTask = new Runnable() {
			
			@Override
			public void run() {
				// A Looper is prepared because the worker ends in Looper.loop and the drivers quit
				// the current thread's looper when they finish.
				Looper.prepare();
				while( _isRun ) {
					PrintData pData;
					synchronized (PrintQueue.this) {
						// abort() may have replaced this thread: the list is then the new thread's.
						if ( _thread != Thread.currentThread() )
							return;
						// The head job stays in the list while it prints and is removed only
						// afterwards, so the list is not empty during a job.
						pData = _data.get( 0 );
					}
					// Settings and Print work on ApPrint's static driver and settings, which is
					// why jobs run strictly one at a time here.
					Settings(pData.settings, pData.printerSettings);
					int status = Print( pData.context, pData.data , pData.inputStream, pData.out );
					try {
						// Pause scales with the fragment count, e.g. 50 fragments wait 1 second.
						Thread.sleep( pData.data.length * 20 );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if( status != STATUS_OK ) {
						pData.handler.obtainMessage( status ).sendToTarget();
						// No driver quits the looper after a failure, so it is quit here.
						Looper.myLooper().quit();
					}
					synchronized (PrintQueue.this) {
						if ( _thread != Thread.currentThread() )
							return;
						_data.remove( 0 );
						if( _data.size() <= 0 ){
							Stop();
						}
					}
				}
				// Looper.loop blocks until the looper is quit (by the driver on success, above on
				// failure), so _thread stays set until then and a new thread is not started.
				Looper.loop();
				synchronized (PrintQueue.this) {
					// abort() may already have replaced this thread.
					if ( _thread == Thread.currentThread() ) {
						_thread = null;
						// A task added after the loop above had stopped gets a new thread.
						if ( _data.size() > 0 ) {
							Start();
						}
					}
				}
			}
		};
		
		
		/**
		 * Called with the queue's lock held from addTask and the worker. With jobs pending it sets
		 * the run flag and creates a thread only if none exists; with an empty list it just stops.
		 */
		public void Start() {

			if ( _data.size() > 0 ) {
				this._isRun = true;
				if ( _thread == null ){
					_thread = new Thread( _printTask );
					_thread.start();
				}
			} else {
				Stop();
			}
		}
		
		public void Stop() {
			this._isRun = false;
		}

		/**
		 * Clears the jobs and detaches the worker; the old thread notices on its next synchronized
		 * check and returns without touching the list.
		 */
		public synchronized void abort() {
			Stop();
			_thread = null;
			_data.clear();
		}

	}

	private static PrintQueue printQueue = new PrintQueue();

	/**
	 * Returns false without queuing when data, settings or out is null; context, inputStream and
	 * handler are not checked.
	 */
	public static boolean PrintInThread( Context context, TextDocFragment[] data, PrintSettings settings, PrinterSettings printerSettings, InputStream  inputStream, OutputStream out,  Handler handler ) {

		if( data==null || settings==null || out==null ) {
			return false;
		}
		
		_handler = handler;

		printQueue.addTask( new PrintData( context, data, settings, printerSettings, inputStream, out, handler ) );

		return true;
	}

	public static void abort() {
		printQueue.abort();
	}
	/**
	 * Creates print stream from objects processed before
	 * @param out  OutputStreams
	 */
	public static int Print(Context context, TextDocFragment[] data , InputStream  inputStream, OutputStream out)
	{	
		// A null out returns STATUS_OK with nothing printed.
		if (out != null) {		
			BufferedOutputStream bout = new BufferedOutputStream(out);	
			BufferedInputStream bin	  = new BufferedInputStream(inputStream);
			if (bout != null) {
				_driver.SetOutputStream(bout);
				_driver.setInputStream(bin);
				_driver.setContext(context);
				_driver.SetPrinterSettings(_printerSettings);
				try
				{	
					// Forwards to the driver's Start; the CPCL driver, for one, queries the
					// printer over the streams set just above.
					Start();
					_driver.SetPaperType(_settings.GetPaperType());
					_driver.SetOrientation(_settings.GetOrientation());
					_driver.SetRightMargin(_settings.GetRightMargin());
					_driver.SetLeftMargin(_settings.GetLeftMargin());
					_driver.SetTopMargin(_settings.GetTopMargin());
					_driver.SetBottomMargin(_settings.GetBottomMargin());
					_driver.SetFontSize(_settings.GetFontSize());
					_driver.SetEncoding(_settings.GetEncoding());
					_driver.SetDraftMode(_settings.GetDraftMode());
					_driver.SetContentType(_settings.GetContentType());
						// Fragment type 0 is plain text and 1 is escaped text; any other type
						// throws IllegalArgumentException, which none of the catches below
						// handles.
						for (TextDocFragment textDocFragment : data) {
							if (textDocFragment.getType() == 0){	
								_driver.AddText(textDocFragment.getFragment());
							} else if (textDocFragment.getType() == 1){	
								_driver.AddEscapedText(textDocFragment.getFragment());
							} else throw new IllegalArgumentException();
						}	
						// The driver writes the whole buffered job to the output here.
						_driver.Print();
				}
				catch(CharacterCodingException ce){
					ce.printStackTrace();
					return STATUS_ENCODING_ERROR;
				}
				catch(UnsupportedCharsetException uce){
					uce.printStackTrace();
					return STATUS_ENCODING_ERROR;
				}
				catch(IOException ioe){
					ioe.printStackTrace();
					return STATUS_IO_ERROR;
				}
			}
		}
		return STATUS_OK;
	}
	
	/**
	 * The cp866, cp855, cp857 and cp866u names map to the package's own charset classes; any other
	 * name goes to Charset.forName, which throws for unknown names. An unset (null) name is an
	 * unsupported charset too.
	 */
	public static Charset detectCharset(String encoding) throws UnsupportedCharsetException
	{
		if(encoding == null)
			throw new UnsupportedCharsetException("null");
		if(encoding.equalsIgnoreCase("cp866") ||
				encoding.equalsIgnoreCase("ibm866"))
			return new IBM866();
		if(encoding.equalsIgnoreCase("cp855") ||
				encoding.equalsIgnoreCase("ibm855"))
			return new IBM855();
		if(encoding.equalsIgnoreCase("cp857") ||
				encoding.equalsIgnoreCase("ibm857"))
			return new IBM857();
		if(encoding.equalsIgnoreCase("cp866u") ||
				encoding.equalsIgnoreCase("cp866ukr"))
			return new IBM866U();
		return Charset.forName(encoding);
	}
	
	/**
	 * A newly created encoder reports unmappable characters, so text the charset cannot hold
	 * throws CharacterCodingException instead of being replaced.
	 */
	public static byte[] getStringBytes(String data, Charset charset) throws CharacterCodingException
	{
		ByteBuffer bBuf;
		CharBuffer cb = CharBuffer.wrap(data);
		CharsetEncoder charsetEncoder = charset.newEncoder();
		bBuf = charsetEncoder.encode(cb);
		// Only the encoded bytes: the backing array may have spare capacity past the limit.
		byte[] bytes = new byte[bBuf.remaining()];
		bBuf.get(bytes);
		return bytes;
	}
	public static byte[] getStringBytes(String data, String encoding) throws CharacterCodingException, UnsupportedCharsetException
	{
		return getStringBytes(data, detectCharset(encoding));
	}
	

	 /**
	  * Writes HTML through HTMLFilePrinter and returns true whatever happens inside it.
	  */
	 static boolean printToFile (String filePath, String data, Context context) {
		HTMLFilePrinter htmlfilePrinter = new HTMLFilePrinter(context, filePath, data );
		htmlfilePrinter.print();
		return true;

}
	
	
	/**
	 * Deletes any existing file, removes the b, i and u tags, encodes the rest with cp and writes
	 * it; any exception, including an unknown charset, yields false.
	 */
	public static boolean printToFile (String filePath, String data, String cp) {
	   
		boolean res = true;
		try {
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
			StringBuilder sbData = new StringBuilder(data);
			replaceAll (sbData,"<b>","");
			replaceAll(sbData,"</b>","");
			replaceAll(sbData,"<i>","");
			replaceAll(sbData,"</i>","");
			replaceAll(sbData,"<u>","");
			replaceAll(sbData,"</u>","");
			FileOutputStream fos = new FileOutputStream(filePath);
			byte[] byteText = getStringBytes(sbData.toString(), cp);
			fos.write(byteText);
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			res = false;
		}
		return res;
	}
	
    /**
     * Scanning resumes after each inserted text, so a replacement that contains from is not
     * matched again; e.g. "<b>x<b>" with "<b>" to "" becomes "x".
     */
    public 	static void replaceAll(StringBuilder builder, String from, String to)
	{
		  int index = builder.indexOf(from);
		  while (index != -1)
		  {
		    builder.replace(index, index + from.length(), to);
		    index += to.length();
		    index = builder.indexOf(from, index);
		  }
	}
	
	private static void blockScreen(Context context)
	{
		 try
         {
               ToastCompat.makeText(context, DictHelper.GetStringByResId(context, R.string.printing_document), Toast.LENGTH_LONG).show();
         } catch (Exception e)
         {
               e.printStackTrace();
         }
	}
	
	private static boolean printToExternalApp(Context context, ExternalAppPrinter.PrintersType printerType, String data, String cp, String filePath, int fontSize,
                                             int printerMode, boolean ppmScaling)
	{

        ExternalAppPrinter externalPrinter = new ExternalAppPrinter(context, cp, fontSize, printerMode, ppmScaling, filePath);
        return externalPrinter.print(printerType , data);
	}

    /**
     * Runs the HTML printToFile on its own looper thread and then posts message 0 to handler.
     */
    static class printToFileHTMLTask extends Thread{
		Context context;
		String data, filePath;
		Handler handler;
		public Handler mHandler;
		
		printToFileHTMLTask (Context _context, String _data, String _filePath, PrintSettings _settings, OutputStream _out,  Handler _handler){
			this.context = _context;
			this.data = _data;
			this.handler = _handler;
			this.filePath = _filePath;
			}
		
		public void run() {
			Looper.prepare();

			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					printToFile(filePath, data, context);
					handler.obtainMessage(0).sendToTarget();
				}
			};
			// This first message runs the file write once Looper.loop starts dispatching.
			mHandler.obtainMessage().sendToTarget();
			Looper.loop();
		}

	}


}
