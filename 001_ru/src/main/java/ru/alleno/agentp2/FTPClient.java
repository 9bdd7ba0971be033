/*
 * Wraps the Apache Commons Net FTP client so a native caller can upload, download, delete, search
 * files and probe a server, each on its own worker thread. Each public entry point stores its
 * arguments in fields, sets `_direction`, and starts a thread that connects, logs in, performs the
 * operation and logs out. Progress and results go to `OnStatus`/`OnFinish`, which post messages to
 * `_handler`; the handler then calls the native callbacks with `_wrapperPtr`. Finish codes are
 * sent as `_direction` plus a result code, and `BreakExchange` aborts a running operation by
 * closing its stream.
 */
package ru.alleno.agentp2;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

import ru.alleno.apwnd.controls.IWrapped;

/**
 * Not thread-safe: the worker threads and `BreakExchange` read and write the same fields with no
 * locking, so only one operation should run at a time.
 */
public class FTPClient implements IWrapped {
	/**
	 * Tri-state values sent as `data1` to `data3` of a status update. `FTPCLIENT_NULL` marks a
	 * slot that carries nothing.
	 */
	private final int FTPCLIENT_TRUE 						= 1;
	private final int FTPCLIENT_FALSE 						= 0;
	private final int FTPCLIENT_NULL 						= -1;
	
	/**
	 * Status codes sent as the first element of a status update. Codes 6 and 7 also select the
	 * direction in `SetOnTransferListener`.
	 */
	private final int FTPCLIENT_CONNECTED           		= 0;
	private final int FTPCLIENT_BEFORE_AUTHORIZATION 		= 1;
	private final int FTPCLIENT_AUTHORIZATION_COMPLETED		= 2;
	private final int FTPCLIENT_START_OPERATION		        = 3;
	private final int FTPCLIENT_OPERATION_COMPLETED 		= 4;
	private final int FTPCLIENT_DISCONNECTED 				= 5;
	private final int	FTPCLIENT_TRANSFER_BYTES_TOFTP      = 6;
	private final int	FTPCLIENT_TRANSFER_BYTES_FROMFTP    = 7;
	
	/**
	 * Result codes. Before sending, `OnFinish` adds `_direction` to them, so a delete that fails
	 * authorization reports 200 + 7 = 207.
	 */
	private final int	FTPCLIENT_FINISH_CODE_SUCCESS       = 0;
	private final int	FTPCLIENT_FINISH_ERR_TIMEOUT        = 1;
	private final int FTPCLIENT_FINISH_ERR_SOCKET			= 2;
	private final int FTPCLIENT_FINISH_ERR_CONNECTION		= 3;
	private final int FTPCLIENT_FINISH_ERROR				= 4;
	private final int	FTPCLIENT_FINISH_ERR_DEVICEFILE     = 5;
	private final int	FTPCLIENT_FINISH_ERR_USERBREAK      = 6;
	private final int	FTPCLIENT_FINISH_ERR_AUTORIZATION   = 7;
	private final int FTPCLIENT_FINISH_ERR_FTPFILE  		= 8;
	
	/**
	 * `Message.what` values that let `_handler` tell status updates, plain finishes and finishes
	 * carrying an object apart.
	 */
	private final int FTPCLIENT_HANDLER_ONSTATUS			= 1598;
	private final int FTPCLIENT_HANDLER_ONFINISH			= 1698;
	private final int FTPCLIENT_HANDLER_ONFINISHFIND		= 1798;

	// default buffer size is 8KB
	private final int FTPCLIENT_DEFAULT_BUFFER_SIZE = 1024*8;
	
	/**
	 * Milliseconds, passed to `setConnectTimeout` on every new connection.
	 */
	private int _connectTimeout = 10000;
	private String _address = "";
	private String _user = "";
	private String _password = "";
	
	private int _port = 21;
	private boolean _isPassiveMode = true;
	/**
	 * Replaced by `Connect` and `CheckAvailableFTP`, and set to null by `OnFinish` and by the
	 * success paths, so code that runs after a failure must check for null.
	 */
	private org.apache.commons.net.ftp.FTPClient _client = null;
	
	/**
	 * Passed as the first argument to every native callback and returned by `getWrapperPtr`.
	 */
	private long	_wrapperPtr = 0;
	/**
	 * While either `_fileName` or `_filePath` is non-null, `Send`, `Receive` and `Delete` refuse
	 * to start. They are cleared by `OnFinish`, `OnFinishFind` and the success paths.
	 */
	private String	_fileName = null;
	private String	_filePath = null;
	
	/**
	 * Offset added to each finish code: 0 upload, 100 receive, 200 delete, 300 find, 400 check.
	 */
	private int     _direction = 0;

	/**
	 * Set by `BreakExchange`. When an operation catches an IOException, this flag turns the
	 * reported error into the user-break code. `OnFinish` resets it.
	 */
	private boolean _isAborted = false;
	private int _buffSize = 8192;
	private FileInputStream _fileInputStream = null;
	private FileOutputStream _fileOutputStream = null;
	
	/**
	 * Total size sent as `data3` of each progress update, narrowed to int.
	 */
	private int _fileSize = 0;
	/**
	 * Prefix joined to the remote paths of upload, download, delete and find, with no separator
	 * added except in find.
	 */
	private String _ftpFolder = "";

	/**
	 * Last FTP reply code, sent with every finish. The handler reads it when the message is
	 * dispatched, not when the message is posted.
	 */
	private int _reply = 0;

	private ReceiveThread   _receiveThread  = null;
	private SendThread		_sendThread 	= null;
	private DeleteThread	_deleteThread 	= null;
	private CheckAvailableThread _checkThread = null;

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    /**
     * One search hit. `type` is `DIRECTORIES_TYPE` or `FILE_TYPE`, and `path` is the search path
     * joined to the name with "/".
     */
    public class FTPItem {
        public static final int DIRECTORIES_TYPE = 0;
        public static final int FILE_TYPE = 1;

        private String name;
        private String path;
        private long size;
        private Date date;
        private int type;

        public FTPItem(String name, String path, long size, Date date, int type){
            this.name = name;
            this.path = path;
            this.size = size;
            this.date = date;
            this.type = type;
        }

        String getName(){
            return this.name;
        }

        String getPath(){
            return this.path;
        }

        int getType(){
            return this.type;
        }

        public long getSize(){
            return this.size;
        }

        public Date getDate(){
            return this.date;
        }

        /**
         * Converts the deprecated `Date` getters into calendar values: the year gets 1900 added,
         * the month is moved from 0-11 to 1-12, then come the day of month, the weekday (0 is
         * Sunday), hours, minutes and seconds.
         */
        public int[] getArgsDate(){
            int[] result = {
                    getDate().getYear() + 1900,
                    getDate().getMonth() + 1,
                    getDate().getDate(),
                    getDate().getDay(),
                    getDate().getHours(),
                    getDate().getMinutes(),
                    getDate().getSeconds()
            };
            return result;
        }
    }
    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that
     * constructs this object. All native callbacks therefore run on that thread, never on the
     * worker threads.
     */
    public Handler _handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == FTPCLIENT_HANDLER_ONSTATUS) {
                int[] status = (int[]) msg.obj;
                OnStatus(_wrapperPtr, status[0], status[1], status[2], status[3]);
                // A completed-but-failed status (`data1` == `FTPCLIENT_FALSE`) also sends a finish
                // of `_direction` + 4, which matches `FTPCLIENT_FINISH_ERROR`. For example, a
                // rejected delete reports 204. The operation methods send no finish of their own
                // in that case.
                if (status[0] == FTPCLIENT_OPERATION_COMPLETED && status[1] == 0){
                    //operation completed with ERROR result
                    OnFinish(_wrapperPtr, _direction + FTPCLIENT_OPERATION_COMPLETED, _reply);
                }
            }
            if(msg.what == FTPCLIENT_HANDLER_ONFINISH){
                OnFinish(_wrapperPtr, msg.arg1, _reply);
            }
            // `obj` holds the `FTPItem[]` from a search, or null when the message comes from
            // `OnFinishCheck`.
            if(msg.what == FTPCLIENT_HANDLER_ONFINISHFIND){
                OnFinish(_wrapperPtr, msg.arg1, _reply, msg.obj);
            }
        }
    };
	
	/**
	 * Always creates a fresh client. Status updates go out in order: connected, before
	 * authorization, authorization completed. Any failure has already reported a finish through
	 * `OnFinish`, which disconnects and nulls `_client`, before this returns false, so callers
	 * just skip the operation.
	 */
	private boolean Connect() {
		boolean result = true;

        _client = new org.apache.commons.net.ftp.FTPClient();
        try {
            _client.setConnectTimeout(_connectTimeout);
            _client.connect(_address, _port);
			
            if (_client != null && _client.isConnected()) {
                OnStatus(FTPCLIENT_CONNECTED, FTPCLIENT_TRUE, FTPCLIENT_NULL, FTPCLIENT_NULL);
            } else {
                OnStatus(FTPCLIENT_CONNECTED, FTPCLIENT_FALSE, FTPCLIENT_NULL, FTPCLIENT_NULL);
            }
			
            OnStatus(FTPCLIENT_BEFORE_AUTHORIZATION, FTPCLIENT_NULL, FTPCLIENT_NULL, FTPCLIENT_NULL);
			
            try {
                boolean resLogin = _client.login(_user, _password);
				
                if (!resLogin) {
                    OnStatus(FTPCLIENT_AUTHORIZATION_COMPLETED, FTPCLIENT_FALSE, FTPCLIENT_NULL, FTPCLIENT_NULL);
                    OnFinish(FTPCLIENT_FINISH_ERR_AUTORIZATION);
                    return false;
                }
				
                OnStatus(FTPCLIENT_AUTHORIZATION_COMPLETED, FTPCLIENT_TRUE, FTPCLIENT_NULL, FTPCLIENT_NULL);
                // Binary type keeps file bytes unchanged in both directions.
                _client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            } catch (IOException ex) {
                OnFinish(FTPCLIENT_FINISH_ERR_AUTORIZATION);
                return false;
            }
        } catch (SocketException ex) {
            OnFinish(FTPCLIENT_FINISH_ERR_SOCKET);
            return false;
        } catch (IOException ex) {
            OnFinish(FTPCLIENT_FINISH_ERR_CONNECTION);
            return false;
        }
		
        // Passive or active mode is chosen after login, on the fresh client.
        SetMode();
		
        return result;
	}
	
	private void Disconnect() {
		try {
			if (_client != null) {
				_client.disconnect();
			}
		} catch (IOException e) {
			OnFinish(FTPCLIENT_FINISH_ERR_CONNECTION);
		}
	}
	
	/**
	 * Returns true only if both logout and disconnect succeed. On false, a connection-error finish
	 * has already been sent, so callers just return.
	 */
	private boolean Logout() {
		boolean result = false;
        try {
            try {
                _client.logout();
            } catch (IOException ex) {
                OnFinish(FTPCLIENT_FINISH_ERR_CONNECTION);
                // The `finally` block still runs after this return. By then `OnFinish` has nulled
                // `_client`, which is why the null check below exists.
                return result;
            }
        } finally {
            try {
                // OnFinish may already have disconnected and released the client
                if (_client != null) {
                    _client.disconnect();
                }
            } catch (IOException ex) {
                OnFinish(FTPCLIENT_FINISH_ERR_CONNECTION);
                return result;
            }
        }
		
        OnStatus(FTPCLIENT_DISCONNECTED, FTPCLIENT_NULL, FTPCLIENT_NULL, FTPCLIENT_NULL);
        return true;
	}
	
	private void SetMode() {
		if (_isPassiveMode) {
			_client.enterLocalPassiveMode();
		} else {
			_client.enterLocalActiveMode();
		}
	}
	
	public FTPClient(String address, int port, String user, String password, boolean isPassiveMode, int connectTimeout) {
		this._address = address;
		this._port = port;
		this._user = user;
		this._password = password;
		this._isPassiveMode = isPassiveMode;
		this._connectTimeout = connectTimeout;
	}
	
	public void SetBuffSize(int buffSize) {
		if (buffSize > 0) {
			_buffSize = buffSize;
		} else {
			_buffSize = FTPCLIENT_DEFAULT_BUFFER_SIZE;
		}
	}
	
	public void ChangeWorkingDirectory(String directory) {
		if (directory != null) {
			_ftpFolder = directory;
		}
	}
	
	/**
	 * For an upload, the local file must exist, and its length becomes `_fileSize`. For a
	 * download, the remote directory is listed and an entry whose name equals `filePath` exactly
	 * supplies the size. In both cases a listener is installed that turns each copied block into a
	 * progress update. On false, a finish has already been sent.
	 */
	private boolean SetOnTransferListener(String filePathOnFTP, String filePath, int direction) {
		boolean result = true;
		
		if (direction == FTPCLIENT_TRANSFER_BYTES_TOFTP) {
			File file = new File(filePath);
			if (file.exists()) {
				_fileSize = (int)file.length();
				
				_client.setCopyStreamListener(new CopyStreamListener() {
					@Override
					public void bytesTransferred(CopyStreamEvent event) { }

					@Override
					public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
						// `data1` is this block's byte count, `data2` is the running total, and
						// `data3` is the expected size.
						OnStatus(FTPCLIENT_TRANSFER_BYTES_TOFTP, bytesTransferred, (int)totalBytesTransferred, _fileSize);
					}
				});
			} else {
				OnFinish(FTPCLIENT_FINISH_ERR_DEVICEFILE);
				result = false;
			}
		} else {
			try {
				FTPFile [] files = _client.listFiles(filePathOnFTP);
				for (FTPFile file : files) {
					if (file.getName().compareTo(filePath) == 0) {
						_fileSize = (int)file.getSize();
						
						_client.setCopyStreamListener(new CopyStreamListener() {
							@Override
							public void bytesTransferred(CopyStreamEvent event) { }
							
							@Override
							public void bytesTransferred(long totalBytesTransferred,int bytesTransferred, long streamSize) {
								OnStatus(FTPCLIENT_TRANSFER_BYTES_FROMFTP, bytesTransferred, (int)totalBytesTransferred, _fileSize);
							}
						});
						
						return result;
					}
				}
				
                // No matching entry: passive mode reports a missing remote file, and active mode
                // reports a connection error.
                if (_isPassiveMode) {
                    OnFinish(FTPCLIENT_FINISH_ERR_FTPFILE);
                } else {
                    OnFinish(FTPCLIENT_FINISH_ERR_CONNECTION);
                }

				return false;
			} catch (IOException ex) {
				OnFinish(FTPCLIENT_FINISH_ERR_CONNECTION);
				result = false;
			}
		}

		return result;
	}

    //Find file on FTP
    public boolean Find(String path, String mask, boolean isRecurseSubFolders) {
        _direction = 300;

        FindThread findThread = new FindThread(path, mask, isRecurseSubFolders);
        findThread.start();

        return true;
    }

    /**
     * Does nothing while the client is still connected. Otherwise it reconnects and logs in again,
     * throwing a bare IOException on failure, which the caller reports as an error finish.
     */
    void ReConnect() throws IOException {
        if(!_client.isConnected()) {
            _client.setConnectTimeout(_connectTimeout);
            _client.connect(_address, _port);

            if (!_client.isConnected()) {
                throw new IOException();
            }
            if (!_client.login(_user, _password)) {
                throw new IOException();
            }
            _client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            SetMode();
        }
    }
    /**
     * Lists `path + mask` with no separator between them, so the mask applies to whatever `path`
     * ends with. Directories and files are both collected. If recursion is on, each subdirectory
     * is searched the same way, and `_reply` is updated after each listing.
     */
    ArrayList<FTPItem> FindFromFTP(String path, String mask, boolean isRecurseSubFolders) throws IOException{
        ReConnect();

        ArrayList<FTPItem> result = new ArrayList<>();
        FTPFile[] resultByMask = _client.listFiles(path + mask);
        _reply = _client.getReplyCode();
        for (FTPFile fileFTP: resultByMask) {
            if(fileFTP.isDirectory()){
                result.add( new FTPItem(
                        fileFTP.getName(),
                        path + "/" + fileFTP.getName(),
                        fileFTP.getSize(),
                        new Date(fileFTP.getTimestamp().getTimeInMillis()),
                        FTPItem.DIRECTORIES_TYPE)
                );
            }else if(fileFTP.isFile()){
                // Wrapping the listed name in `File` keeps only its last segment, in case the
                // server returns a name with a directory part.
                File fileFTP2 = new File(fileFTP.getName());
                String resultPath = path + "/" + fileFTP2.getName();

                result.add( new FTPItem(
                        fileFTP2.getName(),
                        resultPath,
                        fileFTP.getSize(),
                        new Date(fileFTP.getTimestamp().getTimeInMillis()),
                        FTPItem.FILE_TYPE)
                );
            }
        }
        // The abort flag is polled here and before each subfolder. The thrown "User break"
        // propagates to `FindThread`, which reports it through `_isAborted`.
        if(isRecurseSubFolders){
            ReConnect();
            if(_isAborted)
                throw new IOException("User break");
            FTPFile[] directories = _client.listFiles(path , FTPFileFilters.DIRECTORIES);
            _reply = _client.getReplyCode();
            for(FTPFile f: directories){
                if(_isAborted)
                    throw new IOException("User break");
                // omit directories "." and ".."
                if(!".".equals(f.getName()) && !"..".equals(f.getName())){
                    ArrayList<FTPItem> resultSubFolders = FindFromFTP(path + "/" + f.getName(), mask, isRecurseSubFolders);
                    // Sub-results go in before the last item of this level, not at the end. For
                    // example, `[a,b,c]` plus `[x,y]` gives `[a,b,x,y,c]`, and an empty level
                    // inserts at 0.
                    result.addAll(Math.max(result.size() -1, 0), resultSubFolders);
                }
            }
        }
        return result;
    }

    public native void OnStatus(long wrapperPtr, int code, int data1, int data2, int data3);
    public native void OnFinish(long wrapperPtr, int code, int reply, Object entity);

    public void OnFinish(long wrapperPtr, int code, int reply){
        OnFinish(wrapperPtr, code, reply, null);
    }

    /**
     * Posts the status to `_handler` instead of calling native code directly, so worker threads
     * never call the native callback themselves.
     */
    public void OnStatus(int code, int data1, int data2, int data3){
        int [] status = {code, data1, data2, data3};
        _handler.obtainMessage(FTPCLIENT_HANDLER_ONSTATUS, status).sendToTarget();
    }
    /**
     * Ends an operation: disconnects, clears the busy fields and the abort flag, then posts
     * `_direction + code`. For example, a receive stopped by the user posts 100 + 6 = 106.
     */
    public void OnFinish(int code){

        Disconnect();
        _client = null;
        _fileName = null;
        _filePath = null;
        _isAborted = false;

        int send = _direction + code;
        _handler.obtainMessage(FTPCLIENT_HANDLER_ONFINISH, send, 0).sendToTarget();
    }
    public void OnFinishFind(int code, FTPItem[] FTPItems){

        Disconnect();
        _client = null;
        _fileName = null;
        _filePath = null;
        _isAborted = false;

        int send = _direction + code;
        _handler.obtainMessage(FTPCLIENT_HANDLER_ONFINISHFIND, send, 0, FTPItems).sendToTarget();
    }
    /**
     * Unlike the other finishers, this one leaves the connection and fields alone;
     * `CheckAvailableFTP` disconnects on its own. It reuses the find message with no object.
     */
    public void OnFinishCheck(int code){

        int send = _direction + code;
        _handler.obtainMessage(FTPCLIENT_HANDLER_ONFINISHFIND, send, 0).sendToTarget();
    }

	/**
	 * Only acts while connected. Closing the stream that `storeFile` or `retrieveFile` is using
	 * makes the transfer throw, and the catch then sees `_isAborted` and reports a user break.
	 * Search has no stream and only polls the flag.
	 */
	public void BreakExchange() {
		if (_client != null) {
			if (_client.isConnected()) {
				try {
					_isAborted = true;
					
                    if (_fileInputStream != null )
                    _fileInputStream.close();
					_fileInputStream = null;
					
					if (_fileOutputStream != null)
                    _fileOutputStream.close();
					_fileOutputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The path and name are joined with nothing between them, so `filePathOnFTP` must end with a
	 * separator. A false delete result is reported only through the failed-completion status.
	 */
	public void DeleteFileFromFTP(String filePathOnFTP, String fileNameOnFTP) {
		if (Connect()) {
            boolean result;
			
			try {
				OnStatus(FTPCLIENT_START_OPERATION, FTPCLIENT_NULL, FTPCLIENT_NULL, FTPCLIENT_NULL);
				
				result = _client.deleteFile(filePathOnFTP + fileNameOnFTP);
				_reply = _client.getReplyCode();
				
				if (result) {
					OnStatus(FTPCLIENT_OPERATION_COMPLETED, FTPCLIENT_TRUE, FTPCLIENT_NULL, FTPCLIENT_NULL);
				} else {
					OnStatus(FTPCLIENT_OPERATION_COMPLETED, FTPCLIENT_FALSE, FTPCLIENT_NULL, FTPCLIENT_NULL);
				}
				
				// `Logout` has already disconnected, so the state below is cleared without another
				// `Disconnect`.
				if (!Logout()) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				
				if (_isAborted) {
					OnFinish(FTPCLIENT_FINISH_ERR_USERBREAK);
				} else {
					OnFinish(FTPCLIENT_FINISH_ERROR);
				}
				
				return;
			}
			
			_client = null;
			_fileName = null;
			_filePath = null;

			if (result) {
				OnFinish(FTPCLIENT_FINISH_CODE_SUCCESS);
			}
		}
	}
	
	/**
	 * Starts from the current directory, or from the root when path is absolute, then
	 * creates and enters each segment of path. Empty segments from leading, trailing or doubled
	 * slashes are skipped. A segment that can be neither created nor entered returns false and
	 * leaves the working directory changed.
	 */
	private boolean createDirectoriesOnFTP(String path) throws IOException{
		boolean result = false;
		String currentDirectory = _client.printWorkingDirectory();

        if (path.startsWith("/") && !_client.changeWorkingDirectory("/")) {
            throw new IOException("Can't change to root directory");
        }

        String [] directoriesInPath = path.split("/");
        for (String directory : directoriesInPath) {
            if (!directory.equals("")) {
                // `makeDirectory` fails for a segment that already exists, so a segment counts as
                // done if it can be either created or entered.
                boolean directoryCreated = _client.makeDirectory(directory);
                boolean directoryChanged = _client.changeWorkingDirectory(directory);

                if (!directoryCreated && !directoryChanged) {
                    return result;
                }
            }
        }

        // Returns to the starting directory because the caller changes into `pathOnFtp` itself
        // afterwards.
        if (!_client.changeWorkingDirectory(currentDirectory)) {
            throw new IOException("Can't change to start directory");
        }

        result = true;
		
		return result;
	}
	
	/**
	 * Changes into `pathOnFtp`, creating it if that fails, then stores the local file
	 * `pathOnLocalMachine + fileName` under the same name, relative to that directory.
	 */
	public void UploadFileOnFtp(String pathOnFtp, String pathOnLocalMachine, String fileName) 
	{
		if (Connect()) {
			String fileNameOnLocalMachine = pathOnLocalMachine + fileName;
			_fileInputStream = null;
			
			if (SetOnTransferListener(null, fileNameOnLocalMachine, FTPCLIENT_TRANSFER_BYTES_TOFTP)) {
				boolean result;
				
				try {
					OnStatus(FTPCLIENT_START_OPERATION, FTPCLIENT_NULL, FTPCLIENT_NULL, FTPCLIENT_NULL);
                    boolean isDirExist = _client.changeWorkingDirectory(pathOnFtp);
                    if (!isDirExist) {
						if (!createDirectoriesOnFTP(pathOnFtp)) {
							OnFinish(FTPCLIENT_FINISH_ERROR);
							return;
						}
				
						if (!_client.changeWorkingDirectory(pathOnFtp)) {
							OnFinish(FTPCLIENT_FINISH_ERROR);
							return;
						}
					}
	
					File localFile = new File(fileNameOnLocalMachine);
					
					_fileInputStream = new FileInputStream(localFile);
					_client.setBufferSize(_buffSize);
					
					// Blocks until the transfer ends. `BreakExchange` closing `_fileInputStream`
					// makes it throw.
					result = _client.storeFile(fileName, _fileInputStream);
					_reply = _client.getReplyCode();
					
					if (result) {
						OnStatus(FTPCLIENT_OPERATION_COMPLETED, FTPCLIENT_TRUE, FTPCLIENT_NULL, FTPCLIENT_NULL);
					} else {
						OnStatus(FTPCLIENT_OPERATION_COMPLETED, FTPCLIENT_FALSE, FTPCLIENT_NULL, FTPCLIENT_NULL);
					}
					
					if (!Logout()) {
						return;
					}
				} catch (IOException ex) {
					if (_isAborted) {
						OnFinish(FTPCLIENT_FINISH_ERR_USERBREAK);
					} else {
						OnFinish(FTPCLIENT_FINISH_ERROR);
					}
					
					return;
				} finally {
                    try {
                        // `BreakExchange` may already have closed the stream and set it to null,
                        // so the null check prevents a second close.
                        if (_fileInputStream != null)
                            _fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

				}
			
				_client = null;
				_fileName = null;
				_filePath = null;
				
				if (result) {
					OnFinish(FTPCLIENT_FINISH_CODE_SUCCESS);
				}
			}
		}
		
	}
	
	/**
	 * Lists `_ftpFolder + filePathOnFTP` to learn the remote size, replaces any existing local
	 * file, then retrieves `_ftpFolder + filePathOnFTP + fileNameOnFTP` into `fullPathToPutFile`.
	 */
	public void DownloadFileFromFTP(String fullPathToPutFile, String filePathOnFTP, String fileNameOnFTP) 
	{
		if (Connect()) {
			_fileOutputStream = null;
			
			if (SetOnTransferListener(_ftpFolder + filePathOnFTP, fileNameOnFTP, FTPCLIENT_TRANSFER_BYTES_FROMFTP)) {
				boolean result;
				
				try {
					OnStatus(FTPCLIENT_START_OPERATION, FTPCLIENT_NULL, FTPCLIENT_NULL, FTPCLIENT_NULL);
					
					File file = new File(fullPathToPutFile);
					
					if (file.exists()) {
						file.delete();
					}
					
					_fileOutputStream = new FileOutputStream(fullPathToPutFile);
					_client.setBufferSize(_buffSize);
					
					result = _client.retrieveFile(_ftpFolder+filePathOnFTP+fileNameOnFTP, _fileOutputStream);
					_reply = _client.getReplyCode();
					
					if (result) {
						OnStatus(FTPCLIENT_OPERATION_COMPLETED, FTPCLIENT_TRUE, FTPCLIENT_NULL, FTPCLIENT_NULL);
					} else {
						OnStatus(FTPCLIENT_OPERATION_COMPLETED, FTPCLIENT_FALSE, FTPCLIENT_NULL, FTPCLIENT_NULL);
					}
					
					if (!Logout()) {
						return;
					}
				} catch (IOException ex) {
					if (_isAborted) {
						OnFinish(FTPCLIENT_FINISH_ERR_USERBREAK);
					} else {
						OnFinish(FTPCLIENT_FINISH_ERROR);
					}
					
					return;
				} finally {
                    try {
                        if (_fileOutputStream != null)
                            _fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
				}
				
				_client = null;
				_fileName = null;
				_filePath = null;
	
				if (result) {
					OnFinish(FTPCLIENT_FINISH_CODE_SUCCESS);
				}
			}
		}
	}
	
	/**
	 * Sets `_direction` to 400 and probes on its own thread, without the busy check.
	 */
	public void CheckAvailable() {
		_direction = 400;
		_checkThread = new CheckAvailableThread();
		_checkThread.start();
	}
	
	/**
	 * Only opens and closes a connection, with no login, so a reachable server reports 400 + 0
	 * even if the credentials are wrong.
	 */
	private void CheckAvailableFTP() {
		_client = new org.apache.commons.net.ftp.FTPClient();
		_client.setConnectTimeout(_connectTimeout);
		
		try {
			_client.connect(_address, _port);
		} catch (IOException e) {
			_client = null;
		}
		
		if (_client == null || !_client.isConnected()) {
			OnFinishCheck(FTPCLIENT_FINISH_ERR_CONNECTION);
		} else {
			try {
				_client.disconnect();
			} catch (IOException e) {}
			
			OnFinishCheck(FTPCLIENT_FINISH_CODE_SUCCESS);
		}	
	}
	
	/**
	 * Starts an upload of local `filePath + fileName` into `_ftpFolder` with direction 0. Returns
	 * false while another send, receive or delete is still pending.
	 */
	public boolean Send(String filePath, String fileName) {
		boolean result = false;
		if (_fileName == null && _filePath == null) {
			_fileName = fileName;
			_filePath = filePath;
			_direction = 0;
				
			_sendThread = new SendThread();
			_sendThread.start();
	
			result = true;
		}
		
		return result;
	}
	
	/**
	 * With `restoreFilePaths` set, the remote parent folder is appended to `deviceFilePath` and
	 * created locally. For example, "/data/in/" plus "docs/a.txt" gives the folder
	 * "/data/in/docs", the target "/data/in/docs/a.txt", and the remote name `_ftpFolder` +
	 * "docs/a.txt". Returns false if `mkdirs` fails, and then no thread starts.
	 */
	public boolean Receive(String deviceFilePath, String ftpFilePath, boolean restoreFilePaths) {
		boolean result;
		if (_fileName != null) {
			result = false;
		} else if (_filePath != null) {
			result = false;
		} else {

            File ftpFile = new File(ftpFilePath);
            String containingFolderPath = deviceFilePath;
            if(restoreFilePaths)
                containingFolderPath += ftpFile.getParent() == null? "": ftpFile.getParent(); //  path to containing folder
            File containingFolder = new File(containingFolderPath);

            result = true;
            if(restoreFilePaths && !containingFolder.exists()){
                if(!containingFolder.mkdirs())
                    result = false;
            }

            if(result) {
                _fileName = restoreFilePaths? ftpFilePath : ftpFile.getName();
                _filePath = deviceFilePath;
                _direction = 100;

                _receiveThread = new ReceiveThread(containingFolder.getPath(), ftpFilePath, restoreFilePaths);
                _receiveThread.start();
            }
		}

		return result;
	}
	
	public boolean Delete(String fileName, String filePath) {
		boolean result = false;
		if (_fileName == null && _filePath == null) {
			_fileName = fileName;
		
			// A single leading "/" is dropped by copying every character after index 0, since
			// `DeleteThread` prefixes `_ftpFolder`. For example, "/docs/" becomes "docs/".
			if (filePath.length() != 0) {
				if (filePath.charAt(0) == '/') {
					String newPath = "";
					for (int i = 0; i < filePath.length(); i++) {
						if (i != 0) {
							newPath += filePath.charAt(i);
						}
					}
					
					_filePath = newPath;
				} else {
					_filePath = filePath;
				}
			} else {
				_filePath = filePath;
			}
			
			_direction = 200;

			_deleteThread = new DeleteThread();
			_deleteThread.start();
	
			result = true;
		}
		
		return result;
	}

    private class CheckAvailableThread extends Thread {
		public void run() {
			CheckAvailableFTP();
		}
	}
	
	/**
	 * Uses the fields set by `Send`: it uploads into `_ftpFolder` from `_filePath`, keeping the
	 * name `_fileName`.
	 */
	public class SendThread extends Thread{
		public void run() {
			UploadFileOnFtp(_ftpFolder, _filePath, _fileName);
		}
	}

	public class ReceiveThread extends Thread{
		private String _ftpFileName;
		private String _deviceFilePath;
        private String _ftpFilePath;

        public ReceiveThread(String deviceFilepath, String ftpPath, boolean restoreFilePath){
            // get filename from receiving ftpPath
			File ftpFile = new File(ftpPath);
			String ftpParentPath = ftpFile.getParent() == null? "": ftpFile.getParent() + "/";		// path to containing folder ( if it's ) on ftp
			_ftpFileName = ftpFile.getName();
			// The downloaded file keeps its remote name inside the local folder chosen by
			// `Receive`.
			_deviceFilePath = deviceFilepath + "/" + _ftpFileName;
            _ftpFilePath = ftpParentPath;
		}
		@Override
		public void run() {
			DownloadFileFromFTP(_deviceFilePath, _ftpFilePath, _ftpFileName);
		}
	}

	public class DeleteThread extends Thread{
		public void run() {
			DeleteFileFromFTP(_ftpFolder+_filePath, _fileName);
		}
	}
    /**
     * Runs a search and delivers the hits as an array through `OnFinishFind`. The search path is
     * `_ftpFolder`, "/", then the trimmed `path`.
     */
    public class FindThread extends Thread{
        private String path;
        private String mask;
        private ArrayList<FTPItem> result;
        private boolean isRecurseSubFolders;

        public FindThread(String path, String mask, boolean isRecurseSubFolders){
            this.path = path;
            this.mask = mask;
            this.isRecurseSubFolders = isRecurseSubFolders;
        }
        @Override
        public void run() {
            if (Connect()) {
                result = new ArrayList<>();
                try{
                    result.addAll(0, FindFromFTP(_ftpFolder +"/"+path.trim(), mask, isRecurseSubFolders));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    if (_isAborted) {
                        OnFinish(FTPCLIENT_FINISH_ERR_USERBREAK);
                    } else {
                        OnFinish(FTPCLIENT_FINISH_ERROR);
                    }
                    return;
                } finally {
                    // After a failure, `OnFinish` has already nulled `_client`, so logout runs
                    // only after a successful search.
                    if(_client != null)
                    Logout();
                }

                // `Logout` has already disconnected the client here, and `OnFinishFind`'s own
                // `Disconnect` skips a null client.
                _client = null;

                OnFinishFind(FTPCLIENT_FINISH_CODE_SUCCESS, result.toArray(new FTPItem[result.size()]));
            }
        }

        /**
         * Returns null until `run` has connected, and the list may still be filling while the
         * thread runs.
         */
        public ArrayList<FTPItem> getResult(){
            return result;
        }
    }
}
