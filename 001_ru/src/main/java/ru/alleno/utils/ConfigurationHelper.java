/*
 * Resolves where the app keeps its databases, backups, pictures and configuration on the device,
 * and unpacks bundled raw resources into those folders. The constructor reads the stored paths, or
 * defaults under the app data dir, from SharedStorage and makes them end with a separator, so
 * later methods build file paths by plain concatenation. The setters update both the field and the
 * stored value. LoadConfigFile extracts the config archive and then hands the folder to the
 * ConfigurationInfo singleton, which isSetDefaultDictionary later reads. The static helpers answer
 * two database error codes with modal dialogs that delete or restore the current database file and
 * then restart the app through an alarm followed by process exit.
 */
package ru.alleno.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;
import ru.alleno.agentp2.SharedStorage;
import ru.alleno.utils.ScannerPlusLicenseChecker.ScannerPlusLicenseChecker;

public class ConfigurationHelper {
	public static final String PREF_DATABASE_CURRENT = "CStructDataBaseManager_CurrentDataBaseName";	// Имя файла текущей базы в SharedPreferences
	/**
	 * SharedStorage keys read back by the constructor and written by setBackupPath and
	 * setDataBasePath.
	 */
	public static final String PREF_BACKUPPATH		 = "CStructDataBaseManager_BackupPath";
	public static final String PREF_DATABASESPATH	 = "CStructDataBaseManager_DataBasesPath";
	
	private static final String s_configDirName = "config";	// Имя папки с конфигурацией
	private static final String s_configFileName	= "config.apb";	
	private static final String FONT_PRINT = "fontPrint";
	private Context _context = null;
	private String _databasePath	= null;
	/**
	 * Set only by createTempStoreDirectory and reset to null by deleteTempStoreDirectory.
	 */
	private String _storeTempPath	= null;
	private String _backupPath		= null;
	private String _picturesPath	= null;
	private String _databaseFileName = null;
	
	
	public ConfigurationHelper(Context context){
		_context = context;

		// java.io.File drops the trailing slash of "databases/", so the default comes back without
		// a separator and CheckEndSlash adds it.
		_databasePath = SharedStorage.getString(_context, PREF_DATABASESPATH, (new File(_context.getApplicationInfo().dataDir, "databases/")).toString());
		_databasePath = CheckEndSlash(_databasePath);
		
		_backupPath = SharedStorage.getString(_context, PREF_BACKUPPATH, (new File(_context.getApplicationInfo().dataDir, "backup/")).toString());
		_backupPath = CheckEndSlash(_backupPath);
		
		// Falls back to base.db when no current database name was stored.
		_databaseFileName = SharedStorage.getString(_context, PREF_DATABASE_CURRENT, "base.db");
		_picturesPath = (new File(_context.getApplicationInfo().dataDir, "pictures/")).toString();
		_picturesPath = CheckEndSlash(_picturesPath);
	}
		
	/**
	 * Appends a separator only when missing: "/data/app" becomes "/data/app/", while "/data/app/"
	 * is returned unchanged; the path must be non-empty for charAt to succeed.
	 */
	private static String CheckEndSlash(String path){
		String res = path + ((path.charAt(path.length() - 1) == File.separatorChar) ? "" : File.separator);
		return res;
	}
	
	private Context getContext(){		
		return _context;
	}
	
	private String getApplicationPath(){
		String datadir = getContext().getApplicationInfo().dataDir;
		return CheckEndSlash(datadir);
	}
	
	public static String getConfigDirName(){		
		return s_configDirName;
	}
	
	/**
	 * Получение пути к папке с базами 
	 */
	public String getDataBasePath(){
		return _databasePath;
	}
	
	/**
	 * Persisting the value means every ConfigurationHelper built later, including those in the
	 * error dialogs, reads the same folder.
	 */
	public void setDataBasePath(String path){
		_databasePath = path;
		SharedStorage.setString(getContext(), PREF_DATABASESPATH, path);
	}
	
	/**
	 * Создать папку для хранения временных файлов
	 * 
	 * @return абсолютный путь к папке или null в случае неудачи
	 */
	public String createTempStoreDirectory(){
		String result = null;
		String tempBase = "tmp";
		int counter = 0;
		File tempFolder;
		// Probes tmp0, tmp1, ... inside the database folder and stops at the first name that does
		// not exist; if tmp0 and tmp1 exist, tmp2 is chosen.
		while(true){
			tempFolder = new File(getDataBasePath(), tempBase + counter);
			if(!tempFolder.exists())
				break;
			counter++;
		}
		
		// On mkdir failure null is returned and _storeTempPath keeps its previous value.
		if (!tempFolder.mkdir()){
			result = null;
		} else{
			_storeTempPath = tempFolder.getAbsolutePath();
			result = _storeTempPath;
		}
		return result;
	}
	
	/**
	 * Удаление папки для хранения временных файлов
	 * 
	 * @return результат операции
	 */
	public boolean deleteTempStoreDirectory(){
		// Expects createTempStoreDirectory to have run; File.delete removes only an empty
		// directory and returns false otherwise, but the field is cleared in either case.
		File tempFolder = new File(_storeTempPath);
		boolean result = tempFolder.delete();
		_storeTempPath = null;
		return result;
	}
	
	public String getBackupPath(){
		return _backupPath;
	}
	
	public void setBackupPath(String path){
		_backupPath = path;
		SharedStorage.setString(getContext(), PREF_BACKUPPATH, path);
	}
	
	/**
	 * Получение текущей базы
	 */
	public String getCurrentDataBase(){
		return _databaseFileName;
	}
	
	public void setCurrentDataBase(String file){
		_databaseFileName = file;
		SharedStorage.setString(getContext(), PREF_DATABASE_CURRENT, file);
	}	
	
	/**
	 * Загрузка настройки из долбавочного файла
	 */
	public void LoadConfigFile(){
		// The target is <dataDir>/config/, and the trailing slash lets entry names be appended
		// directly.
		LoadConfigFile(getApplicationPath() + ConfigurationHelper.getConfigDirName() + "/");
	}
	
	/**
	 * Загрузка настройки из долбавочного файла
	 */
	public void LoadConfigFile(String configDir){
		File configDirInfo = new File(configDir);	
		// Wiping the folder first keeps files from an earlier extraction from lingering next to
		// the new archive contents.
		if(configDirInfo.exists())
			FileHelper.deleteDirectory(configDirInfo);
		configDirInfo.mkdir();
		try{
			ZipEntry entry;
			ZipInputStream zin = new ZipInputStream(getContext().getResources().openRawResource(R.raw.config));
			while ((entry = zin.getNextEntry()) != null){
				// Each entry is written to configDir plus its name while the zip stream is
				// positioned at that entry; closeEntry then moves to the next one.
				FileHelper.WriteFile(zin, configDir + entry.getName());				
				zin.closeEntry(); 			 
			}			
			zin.close();
			
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		// Runs even when extraction failed, since those errors are only printed; ConfigurationInfo
		// then keeps its old values if main.xml is absent.
		ConfigurationInfo.getInstance().init(configDir);
	}
	
	public void LoadFonts() {
		String fontDir;
		fontDir = getApplicationPath() + FONT_PRINT + "/";
		File configDirInfo = new File(fontDir);
		if(configDirInfo.exists())
			FileHelper.deleteDirectory(configDirInfo);
		configDirInfo.mkdir();
		fontDir += "/";
		try {
			// getField throws NoSuchFieldException when no raw resource named fonts is built in,
			// skipping extraction; getIdentifier separately yields 0 when the name cannot be
			// resolved.
			R.raw.class.getField("fonts");
			int idFontsResource = getContext().getResources().getIdentifier("fonts", "raw", "ru.alleno.agentp2");
			if (idFontsResource != 0) {
				ZipEntry entry;
				ZipInputStream zin = new ZipInputStream(getContext().getResources().openRawResource(idFontsResource));
				while ((entry = zin.getNextEntry()) != null) {
					FileHelper.WriteFile(zin, fontDir + entry.getName());
					zin.closeEntry();
				}
				zin.close();
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();  //  fonts.zip not exists
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void LoadPictures(){				
		// Unlike the config and font folders, an existing pictures folder is kept, and archive
		// files overwrite same-named files.
		File pictPath = new File(_picturesPath);
		if(!pictPath.exists())
			pictPath.mkdir();
		
		try{
			R.raw.class.getField("pictures");
		
			int idDbResource = getContext().getResources().getIdentifier("pictures", "raw", "ru.alleno.agentp2");
			
			if(idDbResource == 0)
				return;
			
			ZipEntry entry;
			ZipInputStream zin = new ZipInputStream(getContext().getResources().openRawResource(idDbResource));
			while ((entry = zin.getNextEntry()) != null){
				// Directory entries become subfolders so that later nested file entries have a
				// parent to be written into.
				if (entry.isDirectory()){
					(new File(_picturesPath + entry.getName())).mkdir();
				}
				else{
					FileHelper.WriteFile(zin, _picturesPath + entry.getName());
				}
				zin.closeEntry(); 			 
			}			
			zin.close();
			
		} catch (NoSuchFieldException  nsfe) {
			nsfe.printStackTrace(); // pictures.zip not exists
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setScannerType() {

		try {
			// _context must be the AgentP2 activity because of the casts; the callback overwrites
			// newScannerToUse with the checker's answer, and a null result leaves the current
			// value.
			ScannerPlusLicenseChecker asyncTask = new ScannerPlusLicenseChecker(_context, ((AgentP2) _context).newScannerToUse, new ScannerPlusLicenseChecker.AsyncResponse() {
				@Override
				public void processFinish(AtomicBoolean output, Context context) {
					if(output != null)
					((AgentP2) _context).newScannerToUse = output.get();
				}
			});
			// Runs asynchronously, so the result may arrive after LoadDataBaseFile has returned.
			asyncTask.execute(0);
		} catch (Exception e) {

			String mess = "scanerplus license error occured: " + e.getMessage();
			Log.e("ConfigurationHelper", mess);
		}
	}
	/**
	 * Загрузка БД из ресурсов (положить определенном месте) 
	 */
	public void LoadDataBaseFile(){
		String path = _databasePath + _databaseFileName;
		File dbPath = new File(_databasePath);
		if(!dbPath.exists())
			dbPath.mkdir();

		// Started before the copy and not awaited.
		setScannerType();


		try{
			File dbFile = new File(path);
			// The seed database is copied only when no file with the current name exists, so an
			// existing database is never replaced.
			if(!dbFile.exists()){
				R.raw.class.getField("base");
			
				int idDbResource = getContext().getResources().getIdentifier("base", "raw", "ru.alleno.agentp2");
				InputStream ins = getContext().getResources().openRawResource(idDbResource);
			
				FileHelper.WriteFile(ins, path);
				ins.close();
				// Persists the name so the next constructor call picks the same file.
				SharedStorage.setString(getContext(), ConfigurationHelper.PREF_DATABASE_CURRENT, _databaseFileName);
			}
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();  
		} catch (NoSuchFieldException nsfe) {
			nsfe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();			
		}
	}
	
	public static void Restart(Context context) {
	    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // The context must be an Activity; its launching intent is reused so the same screen
	    // starts again.
	    Activity activity = (Activity)context;
	    // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code.
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(activity.getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    // The wall-clock alarm fires 2000 ms later, after System.exit has ended this process.
	    mgr.set( AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent );
	    System.exit(2);
	}
	
	/**
	 * Error codes matched in ProcessErrorDataBase.
	 */
	private static int ERRLOADDATABASE		= 47;
	private static int ERRDATABASEVERSION	= 48;
	
	public static void RestartApplication(Context context){
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Unlike Restart, this always relaunches the AgentP2 activity rather than the caller's own
		// intent.
		Intent startMainIntent = new Intent(context, AgentP2.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				startMainIntent, 0);
		alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 2000,
				pendingIntent);
		System.exit(2);
	}
	
	private static void ShowErrorDataBaseVersionDialog(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the user must choose: No exits the process, and Yes deletes the
		// current database file and restarts.
		builder.setMessage(DictHelper.GetStringByResId(context, R.string.errorDataBaseVersion))
			   .setCancelable(false)
			   .setNegativeButton(DictHelper.GetStringByResId(context, R.string.no),
				   new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					         dialog.dismiss();
					         System.exit(0);
					    }
					})
					.setPositiveButton(DictHelper.GetStringByResId(context, R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												//Удаляем базу
												ConfigurationHelper p = new ConfigurationHelper(context);
												String dataBase = p.getCurrentDataBase();
												File file = new File(p.getDataBasePath(), dataBase);
												file.delete();
												Restart(context);	
											}
										}
			   		);
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private static void ShowLoadDataBaseErrorDialog(final Context context, String backup){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		
		// Built before the dialog so both button handlers use the same folder and file name.
		final ConfigurationHelper ph = new ConfigurationHelper(context);
		
		if (backup != null){
			final File fileBackup = new File(backup);
			Timestamp dt = new Timestamp(fileBackup.lastModified());
			// Timestamp months are zero-based and years count from 1900, hence the +1 and +1900;
			// fields are not zero-padded, so day 5 of month index 2 prints as "5.3.<year>".
			String date = String.format(Locale.US, "%d.%d.%d", dt.getDate(), dt.getMonth() + 1, dt.getYear() + 1900);
			
			// The message template is fetched by id from native code and filled with the backup's
			// modification date.
			String message = String.format(Locale.US, GetDynDictStr("errorDataBaseLoadRestoreBackup"), date);
			
			builder.setMessage(message)
				   .setPositiveButton(GetDynDictStr("errorDataBaseOk"),  new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {					    	
					    	//Удаляем базу и копируем из бэкапа
							 String dataBase = ph.getCurrentDataBase();
							 File file = new File(ph.getDataBasePath(), dataBase);
							 file.delete();
							 //copy file
							 try {
								// A failed copy is only printed; the restart still happens, and by
								// then the damaged file has already been deleted.
								FileHelper.copyFile(fileBackup, file);
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							Restart(context);
					    }
					});			
		}else{
			builder.setMessage(GetDynDictStr("errorDataBaseLoadNoBackup"))
			   .setPositiveButton(GetDynDictStr("errorDataBaseOk"),  new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {					    	
				    	//Удаляем базу
						 String dataBase = ph.getCurrentDataBase();
						 File file = new File(ph.getDataBasePath(), dataBase);
						 file.delete();
						
						Restart(context);
				    }
				});			
		}
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Codes other than the two constants are ignored without showing anything.
	 */
	public static void ProcessErrorDataBase(Context context, int errcode, String param){
		if(errcode == ERRDATABASEVERSION){
			Log.v("DEBUG", "ProcessErrorDataBase ERRDATABASEVERSION");
			ShowErrorDataBaseVersionDialog(context);
		}else if(errcode == ERRLOADDATABASE){
			Log.v("DEBUG", "ProcessErrorDataBase ERRLOADDATABASE");
			ShowLoadDataBaseErrorDialog(context, param);
		}		
	}	
	
	/**
	 * Implemented in native code and looked up by string id.
	 */
	public static native String GetDynDictStr(String id);
	
	
	/**
	 * Returns 0 when the current database file does not exist; otherwise returns its length in
	 * bytes.
	 */
	public long getDataBaseSize(){
		String path = _databasePath + _databaseFileName;
		long longl = 0l;
		try{
			File dbFile = new File(path);
			if(!dbFile.exists()){
				return longl;				
			}else{
				longl = dbFile.length();
			}
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();  
		} 
		
		return longl;
	}
	
	public String getConfigurationDirPath(){
		// Unlike the path used by LoadConfigFile, this one has no trailing separator.
		return     _context.getApplicationInfo().dataDir + File.separator + getConfigDirName();
	}
	
	/**
	 * Проверка на установленный дефолтный словарь
	 */
	public boolean isSetDefaultDictionary(){
		ConfigurationInfo cinfo    = ConfigurationInfo.getInstance();
		// True only after a ConfigurationInfo.init has set an author that contains the fixed
		// marker string; it stays false before any init and when the attribute is missing.
		return cinfo.GetAuthor() != null && cinfo.GetAuthor().contains("Агент Софт");
	}

}
