/*
 * Drives a cash register over a Connection. Each command goes through one background worker
 * thread, which sends it as a request frame, reads reply frames until a final one arrives and
 * reports the outcome to native code on the UI thread. The first command starts the worker;
 * commands that arrive while it runs wait in a locked queue and are taken one at a time whenever
 * the busy flag drops. A frame is an id byte, a size byte, a zero byte, the data and a
 * little-endian CRC. The shared progress dialog is shown and dismissed by special local commands
 * that are never sent to the device.
 */
package ru.alleno.cashregister;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;
import ru.alleno.connection.Connection;
import ru.alleno.utils.ByteArrayHelper;
import ru.alleno.utils.InputStreamHelper;

/**
 * Driver for Mini FP54
 **/
@SuppressWarnings("unused")
public class MiniFp54 {
	
	/**
	 * Native receiver of every report: an int array whose first element is 0x55 for an answer code
	 * or 242 for a long answer, plus the pointer the caller passed in.
	 */
	private static native void onCallbackInfo(int[] answerInfo, int objectPointer);
	
	private static ProgressDialog _dialog = null;
	/**
	 * Guarded by synchronizing on itself; holds commands that arrive while the worker is running.
	 */
	private static Queue<byte[]> _queue = new LinkedList<>();
	/**
	 * When false, the worker's next pass takes a new command from the queue; each finished or
	 * dropped command clears it.
	 */
	private static volatile boolean _isBusy = false;
	/**
	 * Read and written only under the queue lock; takeNext clears it when the queue is empty, so
	 * the next sendDataAsync starts a new thread.
	 */
	private static boolean _workerRunning = false;
    /**
     * Counts consecutive timeout reports, with -1 meaning none since the last other report.
     */
    private static int noAnswerCounter = -1;

    /**
     * These codes go into the second element of an answer-code report.
     */
    private enum MiniFp54ErrorCode {
        ConnectionError(9),
        NotAvailable(350),
        CheckSumError(2000),
        ReadResponseError(2001),
        TimeoutReading(2002);

        private int _code;

        MiniFp54ErrorCode(int errCode) {
            _code = errCode;
        }

        public int getCode() {
            return _code;
        }
    }

	/**
	 * One protocol frame; _bytes holds the header and data, and the CRC is added only when the
	 * frame is serialized.
	 */
	private static class Pack {
		/**
		 * Req and Next are sent; the others are read from replies.
		 */
		public enum PackId {
			Req(0x1B),
			Can(0x18),
			Next(0x0C),
			Rep(0x05),
			Ack0(0x06),
			Ack1(0x16),
			Ack2(0x1D),
			Nac0(0x15),
			Nac1(0x04);
			
			private int _id;
			PackId(int id) {
				_id = id;
			}
			
		    byte getCode() {
				return (byte)_id;
			}
		}

		public enum SpecialCommands{
			LongAnswer(0xF2),
			KKTStateCode(0x53),
			KKTState(0xFA),
			GetShiftState(0xF6),
			GetCheckState(0xF9),
			GetTapeWidth(0xF7),
			GetCashSum(0xF8),
			RemoveProducts(0xFB),
			AnswerCode(0x55),
            /**
             * Read only through getLongCode, because 499 does not fit in a byte.
             */
            FreeKKT(499),
			PAUSE(0xF5),
			C_IS_KKT_FREE(0xF3),
			C_IS_KKT_BUSY(0xF4);

			private int _id;
			SpecialCommands(int id) {
				_id = id;
			}

		    byte getCode() {
				return (byte)_id;
			}

            /**
             * Returns the full int, without the byte cast that getCode applies.
             */
            int getLongCode() {
                return _id;
            }
		}
		
		public final PackId Id;
		public final int Size;
		public final byte[] Data;

        /**
         * For a Next frame, _bytes is {0x0C, 0, 0}, so the result has 5 bytes, with the CRC of
         * those 3 bytes low byte first.
         */
        public byte[] toBytes() {
            byte[] result = new byte[_bytes.length + 2];
            int crc = crc();
            System.arraycopy(_bytes, 0, result, 0, _bytes.length);
            result[result.length - 2] = (byte)(crc & 0x00FF);
            result[result.length - 1] = (byte)((crc & 0xFF00) >> 8);
            return  result;
        }
        private byte[] _bytes;


        /**
         * Covers the id, both size bytes and the data, but not the CRC itself.
         */
        public int crc() {
            return calcCrc(_bytes);
        }
		
		/**
		 * Copies the first size bytes of data; when data is null, Data stays null and _bytes is
		 * only the 3-byte header. Only the low byte of Size is written, and the second size byte
		 * is always zero.
		 */
		private Pack(PackId id, int size, byte[] data) {
			Id = id;
			Size = size;
			Data = (data == null) ? null : new byte[size];
			if (data != null) System.arraycopy(data, 0, Data, 0, Size);
            _bytes = new byte[Size + 3];
            _bytes[0] = Id.getCode();
            _bytes[2] = 0;
            _bytes[1] = (byte)(Size & 0xFF);
            if (data!=null) System.arraycopy(Data, 0, _bytes, 3,  Data.length);

		}

        /**
         * Starts at 0 with no final step, and the result stays within 16 bits. For the single byte
         * 0x01: q=0x01, p=0x11, crc=0x88^0x01^0^0x1100=0x1189. A null array gives 0.
         */
        private static int calcCrc(byte[] array) {
            if( array == null )
                return 0;

            int crc = 0;
            for( int i = 0; i < array.length; i++ ) {
                int q = (crc ^ (array[i] & 0x00FF)) & 0x00FF;
                int p = ((q << 4) ^ q) & 0x00FF;
                crc = (p << 3) ^ (p >>> 4) ^ (crc >>> 8) ^ (p << 8);
            }

            return crc;
        }
		
		/**
		 * Each byte read gets a 3000 ms timeout. A null frame, which readFromInputStream returns
		 * only for a negative size, becomes ReadingDataException.
		 */
		private static Pack getResponse(InputStream inputStream) throws CheckSumException, ReadingDataException, InputStreamHelper.TimeoutOperationException {
            Pack response = Pack.readFromInputStream(inputStream, 3000);
            if (response == null) throw new ReadingDataException();
			return response;
		}

		private static byte[] getAnswer(Connection connection) {
			InputStream inputStream = connection.getInputStream();
			try {
				byte head = (byte)inputStream.read();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[]{};
		}
		
		/**
		 * Returns silently when not connected, and IOException is only printed, so callers recheck
		 * isConnected after writing.
		 */
		private static void writeToOutputStream(Connection connection, Pack pack) {
			try {
                if (connection == null || !connection.isConnected()) return;
                OutputStream outputStream = connection.getOutputStream();
                DoLogs(convertArrayFromByteToInt(pack.toBytes(), -1), "Device: ");
                outputStream.write(pack.toBytes());
                outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        public static class ReadingDataException extends Exception {

        }

        public static class CheckSumException extends Exception {
            CheckSumException() {
                super("Check sum error");
            }
        }

		/**
		 * The CRC check rebuilds the header with a zero second size byte, so a reply whose second
		 * size byte is nonzero fails the check.
		 */
		public static Pack readFromInputStream(InputStream inputStream, int timeout) throws CheckSumException, InputStreamHelper.TimeoutOperationException {
            // Id. 1 byte
            PackId id = null;

            // Any id byte that is not Ack0, Ack1, Ack2 or Nac0 is treated as Nac1.
            byte codeId = (byte) InputStreamHelper.readByteFromStream(inputStream, timeout);
            if (codeId == PackId.Ack0.getCode()) id = PackId.Ack0;
            else if (codeId == PackId.Ack1.getCode()
                    ) id = PackId.Ack1;
            else if (codeId == PackId.Ack2.getCode()
                    ) id = PackId.Ack2;
            else if (codeId == PackId.Nac0.getCode()
                    ) id = PackId.Nac0;
            else id = PackId.Nac1;

            // Size. 2 bytes, only the low byte is used
            int size = InputStreamHelper.readByteFromStream(inputStream, timeout);
            // The second size byte is read and discarded.
            InputStreamHelper.readByteFromStream(inputStream, timeout);

			// Stays null only when the size read is negative.
			Pack pack = null;

            // Data. N bytes
            if (size >= 0) {
				byte[] data = new byte[size];
                for (int i = 0; i < size; i++) {
                    data[i] = (byte)InputStreamHelper.readByteFromStream(inputStream, timeout);
                }

				DoLogs(convertArrayFromByteToInt(data, -1), "KKT: ");
                pack = new Pack(id, size, data);
                // CRC. 2 bytes
                int crcL = InputStreamHelper.readByteFromStream(inputStream, timeout) & 0xFF;
                int crcH = InputStreamHelper.readByteFromStream(inputStream, timeout) & 0xFF;
                // With crcL=0x89 and crcH=0x11 this gives 0x1189.
                int crc = crcH << 8 | crcL;

                if (crc != pack.crc()) {
                    throw new CheckSumException();
                }
            }

            return pack;
		}




		/**
		 * The whole command array becomes the frame data.
		 */
		public static Pack createRequest(byte[] commandBytes) {
			return new Pack(PackId.Req, commandBytes.length, commandBytes);
		}


		/**
		 * A header-only frame.
		 */
		public static Pack createNext() {
			return new Pack(PackId.Next, 0, null);
		}

    }
	
	/**
	 * Groups integer digits by three with an apostrophe, and drops rather than rounds anything
	 * past two decimals. 1234567.891 gives a fraction of 89; digits are appended reversed as
	 * "765'432'1", then flipped to "1'234'567", so the result is "1'234'567.89". Zero and negative
	 * values give "0.00".
	 */
	public static String getCashBoxSumView(double cashBoxSum) {
		if(cashBoxSum > 0) {
			StringBuilder beforeDotSymbols = new StringBuilder();
			int i = 0;
			int valBeforeDot = (int)cashBoxSum;
			int valAfterDot = BigDecimal.valueOf(cashBoxSum).subtract(BigDecimal.valueOf(valBeforeDot)).movePointRight(2).intValue();

			while(valBeforeDot > 0) {
				if(i == 3) {
					i = 0;
					beforeDotSymbols.append("'");
				}
				i++;
				beforeDotSymbols.append(Integer.toString(valBeforeDot%10));
				valBeforeDot = (int)(valBeforeDot / 10d);
			}

			beforeDotSymbols.reverse();
			
			return String.format(Locale.US, "%s.%02d", beforeDotSymbols.toString(), valAfterDot);
		}
		else 
			return "0.00";
	}
	
	/**
	 * The context must be an Activity, since it is cast and used for UI-thread callbacks. The
	 * first call starts the worker with inputData; calls made while it runs only enqueue.
	 */
	public static void sendDataAsync(final Context context, final Connection connection,
			final byte[] inputData, final int driverObjectPointer) {

		final Activity activity = (Activity)context;

		// One progress dialog is shared by all calls and is built from the context of the latest
		// calling activity.
		if(_dialog == null || _dialog.getOwnerActivity() != activity)
		{
			_dialog = new ProgressDialog(context);
			_dialog.setOwnerActivity(activity);
			_dialog.setTitle(DictHelper.GetValueByCode(context, R.string.screenLockTitle));
			_dialog.setMessage(DictHelper.GetValueByCode(context, R.string.screenLockText));
			_dialog.setCancelable(false);
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                public void onCancel(DialogInterface dialog) {
                   
                }
            });
		}

		// This lock pairs with takeNext, so each command is either queued before the worker finds
		// the queue empty or starts a new worker.
		synchronized (_queue) {
		if(!_workerRunning)
		{
			_workerRunning = true;
			_isBusy = true;

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Null on the first pass, so the worker uses inputData; afterwards it holds
					// the command taken from the queue.
					byte[] temp = null;

					// Each pass handles one command. A pass that continues with _isBusy still true
					// repeats the same command instead of taking a new one.
					do {
						// Determine what is the data logs will be send at call onCallbackInfo
						int basicCommand = 0x00;

						if(!_isBusy) {
							_isBusy = true;
							temp = takeNext();
							if (temp == null)
								break;
						}

						if (temp == null)
							temp = inputData;

						// Disconnection
						if (connection == null || !connection.isConnected()) {
							// Clearing the queue makes the next takeNext return null, so the
							// worker ends after this report.
							onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.ConnectionError.getCode()), driverObjectPointer);
							synchronized (_queue) { _queue.clear(); }
							_isBusy = false;
							continue;
						}

						// Ping
						if (temp.length == 1 && temp[0] == 0) {
							// A single zero byte is answered locally and nothing is sent.
							onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.NotAvailable.getCode()), driverObjectPointer);
							_isBusy = false;
							continue;
						}

						// Get KKT, shift or check state
						if (temp.length >= 2 && (temp[0] == (byte) 0x47 && (temp[1] == Pack.SpecialCommands.GetCheckState.getCode() || temp[1] == Pack.SpecialCommands.GetShiftState.getCode())
								|| temp[1] == Pack.SpecialCommands.KKTStateCode.getCode())) {
							if (temp[1] == Pack.SpecialCommands.KKTStateCode.getCode())
								basicCommand = Pack.SpecialCommands.KKTState.getCode();
							else
								basicCommand = temp[1];
							// The device always receives KKTStateCode; the original second byte
							// survives only as basicCommand, which tags the long answer.
							temp[1] = Pack.SpecialCommands.KKTStateCode.getCode();
						}

						// Get CashSum
						if (temp.length >= 3 && temp[0] == (byte) 0x37 && temp[1] == (byte) 0x30) {
							basicCommand = Pack.SpecialCommands.GetCashSum.getCode();
						}

						// Remove unconfirm receipt
						if (temp.length >= 3 && temp[0] == (byte) 0x33 && temp[1] == (byte) 0x31) {
							basicCommand = Pack.SpecialCommands.RemoveProducts.getCode();
						}

                        // C* if KKT begins busy
                        if (temp.length == 2 && temp[0] == 0x01 && temp[1] == Pack.SpecialCommands.C_IS_KKT_BUSY.getCode()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _dialog.show();
                                }
                            });
                            _isBusy = false;
                        }

                        // C* if KKT becomes free
                        if (temp.length == 2 && temp[0] == 0x01 && temp[1] == Pack.SpecialCommands.C_IS_KKT_FREE.getCode()) {
                            _dialog.dismiss();
                            // Reports 499 as the answer code and resets the timeout count.
                            onCallbackInfo(activity, createErrorArrayFromCode(Pack.SpecialCommands.FreeKKT.getLongCode()), driverObjectPointer);
                            noAnswerCounter = -1;
                            _isBusy = false;
                        }

                        // Pause for temp[1] * 10 ms
                        if (temp.length > 1 && temp[0] == Pack.SpecialCommands.PAUSE.getCode()) {
                            // temp[1] is a signed byte, so a value of 50 sleeps 500 ms.
                            SystemClock.sleep(temp[1] * 10);
                            _isBusy = false;
                        }

						// Reached only by commands that no local branch handled.
						if (_isBusy) {
							// Send first pack as request
							Pack requestPack = Pack.createRequest(temp);
							Pack.writeToOutputStream(connection, requestPack);

							if (connection == null || !connection.isConnected()) {
								// _isBusy stays true, so the next pass retries this command and
								// reports ConnectionError.
								continue;
							}

							Pack receivedData;
							try {
								// On any read error the command is reported, followed by a 100 ms
								// pause, and then dropped.
								receivedData = Pack.getResponse(connection.getInputStream());
							} catch (Pack.CheckSumException e) {
								onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.CheckSumError.getCode()), driverObjectPointer);
								e.printStackTrace();
								SystemClock.sleep(100);
								_isBusy = false;
								continue;
							} catch (Pack.ReadingDataException e) {
								onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.ReadResponseError.getCode()), driverObjectPointer);
								e.printStackTrace();
								SystemClock.sleep(100);
								_isBusy = false;
								continue;
							} catch (InputStreamHelper.TimeoutOperationException e) {
								onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.TimeoutReading.getCode()), driverObjectPointer);
								e.printStackTrace();
								SystemClock.sleep(100);
								_isBusy = false;
								continue;
							}

							// Main receiving loop, runs until Ack0, Nac0 or Nac1 arrives
							byte[] receivedBytes = new byte[]{};

							// Ack2 carries more data and is answered with Next. Ack1 is just
							// polled again after the pause, without sending Next.
							while (receivedData.Id != Pack.PackId.Ack0 && receivedData.Id != Pack.PackId.Nac0 && receivedData.Id != Pack.PackId.Nac1) {
								// Ack. Data continues, also in the first reply
								if (receivedData.Id == Pack.PackId.Ack2) {
									receivedBytes = ByteArrayHelper.concat(receivedBytes, receivedData.Data);

									// Send Next pack to continue receiving data
									Pack nextPack = Pack.createNext();
									Pack.writeToOutputStream(connection, nextPack);
								}

								SystemClock.sleep(500);

								try {
									if (connection == null || !connection.isConnected()) {
										// Leaves _isBusy true, so the check after the loop
										// continues and the next pass reports the lost connection.
										break;
									}

									receivedData = Pack.getResponse(connection.getInputStream());
								} catch (Pack.CheckSumException e) {
									onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.CheckSumError.getCode()), driverObjectPointer);
									e.printStackTrace();
									SystemClock.sleep(100);
									_isBusy = false;
									break;
								} catch (Pack.ReadingDataException e) {
									onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.ReadResponseError.getCode()), driverObjectPointer);
									e.printStackTrace();
									SystemClock.sleep(100);
									_isBusy = false;
									break;
								} catch (InputStreamHelper.TimeoutOperationException e) {
									onCallbackInfo(activity, createErrorArrayFromCode(MiniFp54ErrorCode.TimeoutReading.getCode()), driverObjectPointer);
									e.printStackTrace();
									SystemClock.sleep(100);
									_isBusy = false;
									break;
								}
							}

							// An interrupted exchange was already reported, or is reported as a lost connection on the next pass
							if (receivedData.Id != Pack.PackId.Ack0 && receivedData.Id != Pack.PackId.Nac0 && receivedData.Id != Pack.PackId.Nac1) {
								continue;
							}

							// Reached the end of receiving and set the result
							if (receivedData.Id == Pack.PackId.Ack0) {
								receivedBytes = ByteArrayHelper.concat(receivedBytes, receivedData.Data);

								if (basicCommand != 0) {
									// Sent before the zero answer code, so native code receives
									// the data first.
									int[] longAnswer = createLongAnswer(basicCommand, convertArrayFromByteToInt(receivedBytes, -1));
									onCallbackInfo(activity, longAnswer, driverObjectPointer);
								}

								onCallbackInfo(activity, createErrorArrayFromCode(0), driverObjectPointer);
								SystemClock.sleep(100);
								_isBusy = false;
							} else {
								receivedBytes = receivedData.Data;
								// Nac1 carries a 16-bit code in data bytes 2 (low) and 3 (high),
								// so data ending in 0x34, 0x12 gives 0x1234. Nac0 uses byte 2
								// alone.
								final int answerCode = (receivedData.Id == Pack.PackId.Nac1) ?
										(receivedBytes[3] & 0xFF) << 8 | receivedBytes[2] & 0xFF :
										receivedBytes[2] & 0xFF;

								onCallbackInfo(activity, createErrorArrayFromCode(answerCode), driverObjectPointer);
								SystemClock.sleep(100);
								_isBusy = false;
							}
						}
					}
					while(true);
				}
			});
			thread.start();
		} else
			_queue.add(inputData);
		}
	}
	
    /**
     * Clears _workerRunning in the same locked step that finds the queue empty, so a later caller
     * starts a new worker instead of queueing to a finished one.
     */
    private static byte[] takeNext() {
        synchronized (_queue) {
            byte[] next = _queue.poll();
            if (next == null) _workerRunning = false;
            return next;
        }
    }

	/**
	 * Builds {85, code, 0}: a timeout gives {85, 2002, 0}, and negative codes are shifted into
	 * 0..255.
	 */
	private static int[] createErrorArrayFromCode(int ErrorCode) {
		int[] err = new int[3];
        err[0] = (Pack.SpecialCommands.AnswerCode.getCode() < 0) ? Pack.SpecialCommands.AnswerCode.getCode() + 256 : Pack.SpecialCommands.AnswerCode.getCode();
		err[1] = (ErrorCode < 0) ? ErrorCode + 256: ErrorCode;
		err[2] = 0;
		return err;
	}
	
	/**
	 * The byte codes are signed, so LongAnswer's tag becomes 242, and a KKTState command tag of -6
	 * becomes 250.
	 */
	private static int[] createLongAnswer(int Command, int[] AnswerArray) {
		int[] answer = new int[AnswerArray.length + 2];
        answer[0] = (Pack.SpecialCommands.LongAnswer.getCode() < 0) ? Pack.SpecialCommands.LongAnswer.getCode() + 256: Pack.SpecialCommands.LongAnswer.getCode();
        answer[1] = (Command < 0) ? Command + 256: Command;
		System.arraycopy(AnswerArray, 0, answer, 2, AnswerArray.length);
		return answer;
	}
	
	/**
	 * Converts bytes to unsigned ints; a Size of -1 means the whole array.
	 */
	private static int[] convertArrayFromByteToInt(byte[] InputArray, int Size) {
		int size = (Size == -1) ? InputArray.length : Size;
        int[] OutputArray = (Size == -1) ? new int[InputArray.length] : new int[Size];

        for (int i = 0; i < size; i++)
        {
            OutputArray[i] = (InputArray[i] < 0) ? InputArray[i] + 256: InputArray[i];
        }

		return  OutputArray;
	}

    /**
     * Each value is written as two uppercase hex digits and a space, so {10, 255} logs "0A FF ".
     */
    private static void DoLogs(int[] data, String Info) {
        StringBuilder textForLogs = new StringBuilder();

        for (int code : data) {
            if (code < 0x10) {
                textForLogs.append("0");
            }
            textForLogs.append(Integer.toString(code,16).toUpperCase()).append(" ");
        }

        Log.i("agentp2_kkm", Info.concat(textForLogs.toString()));
    }

    /**
     * Runs on the UI thread and always forwards the report. The counter starts at -1, so four
     * timeouts in a row bring it to 3; that clears the queue, which ends the worker, and dismisses
     * the dialog. Any other report resets the counter.
     */
    private static void onCallbackInfo(final Activity activity, final int[] data, final int driverObjectPointer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data[0] != Pack.SpecialCommands.LongAnswer.getCode() && data[1] == MiniFp54ErrorCode.TimeoutReading.getCode()) {
                    noAnswerCounter ++;

                    if (noAnswerCounter > 2) {
                        data[1] = MiniFp54ErrorCode.TimeoutReading.getCode();
                        synchronized (_queue) { _queue.clear(); }
                        _dialog.dismiss();
                        noAnswerCounter = -1;
                        _isBusy = false;
                    }
                } else {
                    noAnswerCounter = -1;
                }

                onCallbackInfo(data, driverObjectPointer);
            }
        });

    }
}
