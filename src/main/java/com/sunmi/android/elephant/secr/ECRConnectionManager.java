/*
 * Bridges a script engine to a bound ECR service. Scripts connect over serial, Bluetooth, WIFI or
 * another mode, register receivers per page, and send text; replies are posted back on each
 * function's own engine thread. One shared instance tracks status as INIT, BIND, CONNECT or
 * CONNECTED. Calls made before the needed status are stored as ECRCommand objects and replayed
 * once the service binds or the link connects. Incoming bytes go only to the current page's
 * functions. In text mode, fragments are gathered in a shared buffer that DelayHandler flushes
 * about 200 ms after the last one.
 */
package com.sunmi.android.elephant.secr;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.engine.MaxThreadGroup;
import com.pos.connection.bridge.ECRConnection;
import com.pos.connection.bridge.ECRListener;
import com.pos.connection.bridge.ECRRequestCallback;
import com.pos.hardware.connection.library.ECRServiceKernel;
import com.sunmi.android.elephant.secr.model.ConnectionModel;
import com.sunmi.android.elephant.secr.model.RegisterModel;
import com.sunmi.android.elephant.secr.model.SendModel;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ECRConnectionManager {

	private static ECRConnectionManager INSTANCE;

	/**
	 * Connection state, one of the four values below; read and written by script calls and by
	 * service callbacks.
	 */
	private volatile AtomicInteger status = new AtomicInteger(0);

	/**
	 * A connect requested before the service bound; onServiceConnected runs it and then clears it.
	 */
	private ECRCommand connectCommand;

	/**
	 * Register, unregister, send and disconnect calls waiting for onConnected, which replays them
	 * in order and then clears the list.
	 */
	private List<ECRCommand> commands = new ArrayList<>();

	/**
	 * Receiver functions per page code; the service listener exists only while this map has
	 * entries.
	 */
	private Map<Integer, List<JSFunction>> pageWithFunctionMap = new HashMap<>();

	/**
	 * Pages with at least one registration; onReceive ignores all data while it is empty.
	 */
	private List<Integer> pageList = new ArrayList<>();


	private ECRListener ecrListener;

	/**
	 * startTime and endTime are the arrival times of fragments in the current text batch, with 0
	 * meaning none yet; they are guarded by the class lock together with stringBuilder.
	 */
	private volatile long startTime = 0;

	private volatile long endTime = 0;

	/**
	 * Page whose receivers get incoming data; set from outside through setCurrentPageCode.
	 */
	private int currentPageCode;

	/**
	 * Set by connect for any unmatched mode and never cleared here; text then goes straight to
	 * receivers without buffering.
	 */
	private boolean isVirtual = false;

	private StringBuilder stringBuilder = new StringBuilder();

	private final String TAG = "ECR_ERROR";

	/**
	 * Status values in the order a link moves through them: unbound, service bound, connect
	 * requested, connected.
	 */
	private final int INIT = 0;
	private final int BIND = 1;
	private final int CONNECT = 2;
	private final int CONNECTED = 3;

	private final DelayHandler handler;

	private final HandlerThread handlerThread;

	private ECRConnectionManager() {
		handlerThread = new HandlerThread("ECR Thread");
		handlerThread.start();
		handler = new DelayHandler(handlerThread.getLooper());

		// Unbinding first lets a new instance, such as one built after resetStatus, start from a
		// fresh binding; status stays INIT until onServiceConnected.
		ECRServiceKernel.getInstance().unbindService();
		ECRServiceKernel.getInstance().bindService(Utils.getApp().getApplicationContext(),
				new ECRServiceKernel.ConnectionCallback() {
					@Override
					public void onServiceConnected() {
						status.set(BIND);
						MaxUILogger.e("ECR bind success");
						// A connect queued while INIT is sent now that the service is bound.
						if (connectCommand != null) {
							ConnectionModel connectionModel = connectCommand.getConnectionModel();
							connect(connectionModel);
							connectCommand = null;
						}
					}

					@Override
					public void onServiceDisconnected() {
						// Losing the service wipes the state and drops the singleton, so the next
						// getInstance builds a new manager and binds again.
						resetStatus();
						MaxUILogger.e("ECR bind fail");
					}

					@Override
					public void onError(int code, String message) {
					}
				});
	}

	/**
	 * Creates the manager lazily under the class lock; resetStatus sets INSTANCE back to null, so
	 * a later call creates a fresh one.
	 */
	public static ECRConnectionManager getInstance() {
		if (INSTANCE == null) {
			synchronized (ECRConnectionManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new ECRConnectionManager();
				}
			}
		}
		return INSTANCE;
	}

	public void setCurrentPageCode(int currentPageCode) {
		this.currentPageCode = currentPageCode;
	}

	private void resetStatus() {
		status.set(INIT);
		commands.clear();
		connectCommand = null;
		INSTANCE = null;
	}

	/**
	 * Reads the settings from a script object. The call is ignored while a connect is pending or
	 * done, stored while the service is unbound (only the latest is kept), and sent at once when
	 * status is BIND.
	 */
	public void connect(JSObject jsObject) {
		ConnectionModel connectionModel = new ConnectionModel();
		connectionModel.setMode(jsObject.getString("mode"));
		connectionModel.setType(jsObject.getString("type"));
		connectionModel.setRate(jsObject.getInteger("rate"));
		connectionModel.setBits(jsObject.getInteger("bits"));
		connectionModel.setParity(jsObject.getInteger("parity"));
		connectionModel.setStopBits(jsObject.getInteger("stopBits"));
		connectionModel.setCallback(jsObject.getJSFunction("callback"));
		connectionModel.setAddress(jsObject.getString("address"));
		connectionModel.setPort(jsObject.getInteger("port"));

		if (status.get() == CONNECTED || status.get() == CONNECT) {
			MaxUILogger.e("current has been connected");
			return;
		}

		if (status.get() == INIT) {
			connectCommand = new ECRCommand();
			connectCommand.setCommand(ECRCommand.COMMAND.CONNECT);
			connectCommand.setConnectionModel(connectionModel);
		} else {
			connect(connectionModel);
		}
	}

	/**
	 * Serial modes (RS232, VSP) add only the settings that are not null, Bluetooth adds the
	 * address, and WIFI adds port and address; any other mode sends just mode and type and marks
	 * the link virtual.
	 */
	private void connect(ConnectionModel connectionModel) {
		Bundle bundle = new Bundle();
		bundle.putString("mode", connectionModel.getMode());
		bundle.putString("type", connectionModel.getType());
		if ("RS232".equals(connectionModel.getMode())
				|| "VSP".equals(connectionModel.getMode())) {
			if (connectionModel.getRate() != null) {
				bundle.putInt("baudRate", connectionModel.getRate());
			}
			if (connectionModel.getBits() != null) {
				bundle.putInt("DataBits", connectionModel.getBits());
			}
			if (connectionModel.getParity() != null) {
				bundle.putInt("Parity", connectionModel.getParity());
			}
			if (connectionModel.getStopBits() != null) {
				bundle.putInt("StopBits", connectionModel.getStopBits());
			}
		} else if ("Bluetooth".equals(connectionModel.getMode())) {
			bundle.putString("bluetoothMacAddress", connectionModel.getAddress());
		} else if ("WIFI".equals(connectionModel.getMode())) {
			bundle.putInt("WIFIPort", connectionModel.getPort());
			bundle.putString("WIFIAddress", connectionModel.getAddress());
		} else {
			isVirtual = true;
		}

		try {
			// Status moves to CONNECT before the call, so disconnect and send made meanwhile are
			// queued until onConnected.
			status.set(CONNECT);
			JSFunction callback = connectionModel.getCallback();
			ECRServiceKernel.getInstance().ecrService.connect(bundle, new ECRConnection.Stub() {
				@Override
				public void onConnected() throws RemoteException {

					status.set(CONNECTED);
					MaxUILogger.e("ECR connect successful");

					if (callback != null) {
						// Script callbacks run on the engine thread of the context that owns the
						// function, not on the binder thread.
						MaxThreadGroup.getEngineHandler(callback.getContext().getCurrentThreadId())
								.post(() -> callback.call("connect"));
					}

					// Replays queued calls now that status is CONNECTED, so each one runs directly
					// instead of queueing again; a queued disconnect runs at its place in the
					// order.
					for (ECRCommand command : commands) {
						if (ECRCommand.COMMAND.REGISTER.equals(command.getCommand())) {
							RegisterModel registerModel = command.getRegisterModel();
							register(registerModel.getPageCode(), registerModel.getFunction(),
									registerModel.getIsByte(), registerModel.isMix());
						} else if (ECRCommand.COMMAND.UNREGISTER.equals(command.getCommand())) {
							RegisterModel registerModel = command.getRegisterModel();
							unregister(registerModel.getPageCode(), registerModel.getFunctionCode());
						} else if (ECRCommand.COMMAND.SEND.equals(command.getCommand())) {
							SendModel sendModel = command.getSendModel();
							sendMsg(sendModel.getMsg(), sendModel.getFunction());
						} else if (ECRCommand.COMMAND.DISCONNECT.equals(command.getCommand())) {
							disconnect();
						}
					}
					commands.clear();
				}

				@Override
				public void onDisconnected(int code, String message) throws RemoteException {
					// Back to BIND, so a later connect goes straight to the service; queued work
					// is dropped.
					status.set(BIND);

					if (callback != null) {
						MaxThreadGroup.getEngineHandler(callback.getContext().getCurrentThreadId())
								.post(new Runnable() {
									@Override
									public void run() {
										callback.call("disconnect");
									}
								});
					}

					connectCommand = null;
					commands.clear();
					MaxUILogger.e("ECR disconnect");
					LogRecorder.realTimeLogWithError(TAG, "disconnect");
				}

				@Override
				public void onWaitingConnect() throws RemoteException {
				}
			});

		} catch (RemoteException e) {
			MaxUILogger.e(e.getMessage());
		}
	}

	/**
	 * While a connect is in progress the disconnect is queued for onConnected; in INIT or BIND it
	 * does nothing.
	 */
	public void disconnect() {
		if (status.get() == CONNECT) {
			ECRCommand ecrCommand = new ECRCommand();
			ecrCommand.setCommand(ECRCommand.COMMAND.DISCONNECT);
			commands.add(ecrCommand);
			return;
		}
		if (status.get() != CONNECTED) {
			return;
		}
		try {
			ECRServiceKernel.getInstance().ecrService.disconnect();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * While INIT the registration is queued for onConnected. Otherwise a registration made while
	 * no page has receivers creates and registers one service listener. Later ones only add to a
	 * page list, so the listener keeps the isByte of the call that created it.
	 */
	public void register(int pageCode, JSFunction function, boolean isByte, boolean isMix) {
		if (status.get() == INIT) {
			ECRCommand ecrCommand = new ECRCommand();
			RegisterModel registerModel = new RegisterModel();
			registerModel.setPageCode(pageCode);
			registerModel.setFunction(function);
			registerModel.setIsByte(isByte);
			registerModel.setMix(isMix);
			ecrCommand.setCommand(ECRCommand.COMMAND.REGISTER);
			ecrCommand.setRegisterModel(registerModel);
			commands.add(ecrCommand);
			return;
		}
		if (pageWithFunctionMap.size() == 0) {
			try {
				ecrListener = new ECRListener() {
					@Override
					public void onReceive(byte[] bytes) throws RemoteException {
						if (pageList.size() == 0) {
							return;
						}
						// Only the current page's receivers are served; data for a page without
						// any is dropped.
						List<JSFunction> currentList = pageWithFunctionMap.get(currentPageCode);
						if (currentList == null) {
							return;
						}
						if (isByte) {
							for (JSFunction f : currentList) {
								MaxThreadGroup.getEngineHandler(f.getContext().getCurrentThreadId())
										.post(() -> {
											f.call(bytes);
										});
							}
						} else {
							String msg = ConvertUtils.bytes2String(bytes);
							if (isVirtual) {
								List<JSFunction> jsFunctionList = pageWithFunctionMap.get(currentPageCode);
								if (jsFunctionList == null) {
									return;
								}
								for (JSFunction function : jsFunctionList) {
									MaxThreadGroup.getEngineHandler(function.getContext().getCurrentThreadId())
											.post(() -> {
												function.call(msg);
											});
								}
								return;
							}
							// Collect fragments arriving close together and deliver them in one call
							synchronized (ECRConnectionManager.class) {
								// Fragments at 1000, 1100 and 1150 ms give start 1000, then end
								// 1100, then start 1100 and end 1150: after two arrivals the pair
								// spans the latest two.
								if (startTime == 0) {
									startTime = System.currentTimeMillis();
								} else {
									if (endTime == 0) {
										endTime = System.currentTimeMillis();
									} else {
										startTime = endTime;
										endTime = System.currentTimeMillis();
									}
								}
								stringBuilder.append(msg);
								// The delay message carries the page code; each fragment replaces
								// the pending one, and DelayHandler checks the timing before flushing.
								handler.removeMessages(currentPageCode);
								handler.sendEmptyMessageDelayed(currentPageCode, 200);
							}
						}
					}

					@Override
					public IBinder asBinder() {
						return null;
					}
				};
				ECRServiceKernel.getInstance().ecrService.register(ecrListener);
			} catch (RemoteException e) {
				MaxUILogger.e(e.getMessage());
			}
		}

		// Creates the page list on first use and records the page once in pageList; registering
		// the same function twice adds it twice.
		List<JSFunction> functionList;
		if (!pageWithFunctionMap.containsKey(pageCode)) {
			functionList = new ArrayList<>();
			pageWithFunctionMap.put(pageCode, functionList);
		} else {
			functionList = pageWithFunctionMap.get(pageCode);
		}
		functionList.add(function);
		if (!pageList.contains(pageCode)) {
			pageList.add(pageCode);
		}
	}

	/**
	 * Finds the first function on the page whose hashCode equals functionCode, then releases and
	 * removes it on its engine thread. A null code or an unknown page does nothing; while INIT the
	 * call is queued.
	 */
	public void unregister(int pageCode, Integer functionCode) {
		if (status.get() == INIT) {
			ECRCommand ecrCommand = new ECRCommand();
			RegisterModel registerModel = new RegisterModel();
			registerModel.setPageCode(pageCode);
			registerModel.setFunctionCode(functionCode);
			ecrCommand.setCommand(ECRCommand.COMMAND.UNREGISTER);
			ecrCommand.setRegisterModel(registerModel);
			commands.add(ecrCommand);
			return;
		}
		if (functionCode == null || !pageWithFunctionMap.containsKey(pageCode)) {
			return;
		}
		List<JSFunction> jsFunctionList = pageWithFunctionMap.get(pageCode);
		if (jsFunctionList == null) {
			return;
		}

		for (JSFunction f : jsFunctionList) {
			if (f.hashCode() == functionCode) {
				MaxThreadGroup.getEngineHandler(f.getContext().getCurrentThreadId()).post(() -> {
					f.release();
					jsFunctionList.remove(f);
				});
				break;
			}
		}
		if (jsFunctionList.size() == 0) {
			pageWithFunctionMap.remove(pageCode);
		}
		if (pageWithFunctionMap.size() == 0) {
			unregisterListener();
		}
	}

	/**
	 * Detaches the listener from the service; the next register on an empty map creates a new one.
	 */
	private void unregisterListener() {
		try {
			ECRServiceKernel.getInstance().ecrService.unregister(ecrListener);
			ecrListener = null;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs at least a bound service: INIT shows a toast and drops the message, CONNECT queues it
	 * for onConnected, and BIND or CONNECTED sends it. A null message is sent as zero bytes. The
	 * function is called once with "success" or a code-and-message string, then released.
	 */
	public void sendMsg(String msg, JSFunction function) {
		if (status.get() == INIT) {
			ToastUtils.showLong("请先连接对应类型协议");
			return;
		}

		if (status.get() == CONNECT) {
			ECRCommand ecrCommand = new ECRCommand();
			SendModel sendModel = new SendModel();
			sendModel.setMsg(msg);
			sendModel.setFunction(function);
			ecrCommand.setCommand(ECRCommand.COMMAND.SEND);
			ecrCommand.setSendModel(sendModel);
			commands.add(ecrCommand);
			return;
		}

		try {
			ECRServiceKernel.getInstance().ecrService.send(msg != null ? msg.getBytes() : new byte[]{},
					new ECRRequestCallback.Stub() {
						@Override
						public void onSuccess() throws RemoteException {
							if (function != null) {
								MaxThreadGroup.getEngineHandler(function.getContext().getCurrentThreadId())
										.post(() -> {
											function.call("success");
											function.release();
										});
							}
						}

						@Override
						public void onFailure(int code, String message) throws RemoteException {
							if (function != null) {
								MaxThreadGroup.getEngineHandler(function.getContext().getCurrentThreadId())
										.post(() -> {
											function.call("code = " + code + " msg = " + message);
											function.release();
										});
							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the text batch; DelayHandler already holds the class lock when it calls this, which
	 * is allowed because Java monitors are reentrant.
	 */
	private void reset() {
		synchronized (ECRConnectionManager.class) {
			stringBuilder = new StringBuilder();
			startTime = 0;
			endTime = 0;
		}
	}


	/**
	 * Drops a page's receivers, detaching the service listener once no page remains, and releases
	 * each still-alive function on its engine thread. It also clears the whole command queue, not
	 * just this page's entries. pageCode is an Integer, so remove takes the object overload rather
	 * than an index.
	 */
	public void destroyPage(Integer pageCode) {
		if (!pageList.contains(pageCode)) {
			return;
		}
		if (pageList.remove(pageCode)) {
			List<JSFunction> jsFunctionList = pageWithFunctionMap.remove(pageCode);
			if (pageWithFunctionMap.size() == 0 && ecrListener != null) {
				unregisterListener();
			}
			if (jsFunctionList == null) {
				return;
			}
			for (JSFunction f : jsFunctionList) {

				MaxThreadGroup.getEngineHandler(f.getContext().getCurrentThreadId())
						.post(() -> {
							if (f != null && f.isAlive()) {
								f.release();
							}
						});

			}
		}
		commands.clear();
	}

	/**
	 * Runs on the ECR thread and flushes the text batch for the page code carried in msg.what.
	 */
	private class DelayHandler extends Handler {

		public DelayHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long now = System.currentTimeMillis();
			// With fragments at 1000 and 1100 ms the message fires near 1300, and now - startTime
			// = 300 passes, so the batch is flushed; if the page has no receivers, the return
			// leaves the buffer for the next flush.
			if (endTime - startTime > 200 || now - startTime >= 200) {
				List<JSFunction> list = pageWithFunctionMap.get(msg.what);
				if (list == null) {
					return;
				}
				final String text;
				synchronized (ECRConnectionManager.class) {
					text = stringBuilder.toString();
					reset();
				}
				for (JSFunction function : list) {
					MaxThreadGroup.getEngineHandler(function.getContext().getCurrentThreadId())
							.post(() -> {
								// Every receiver gets the same collected text; the buffer was
								// cleared once before posting.
								function.call(text);
							});
				}
			}
		}
	}
}
