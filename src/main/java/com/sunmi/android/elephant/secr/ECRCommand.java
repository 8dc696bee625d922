/*
 * Holds one deferred ECR operation for ECRConnectionManager to replay later. The command string,
 * taken from COMMAND, decides which payload matters: connect uses the connection model, register
 * and unregister use the register model, send uses the send model, and disconnect needs none.
 */
package com.sunmi.android.elephant.secr;

import com.sunmi.android.elephant.secr.model.ConnectionModel;
import com.sunmi.android.elephant.secr.model.RegisterModel;
import com.sunmi.android.elephant.secr.model.SendModel;

public class ECRCommand {

	private String command;
	private ConnectionModel connectionModel;
	private RegisterModel registerModel;
	private SendModel sendModel;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public ConnectionModel getConnectionModel() {
		return connectionModel;
	}

	public void setConnectionModel(
			ConnectionModel connectionModel) {
		this.connectionModel = connectionModel;
	}

	public RegisterModel getRegisterModel() {
		return registerModel;
	}

	public void setRegisterModel(
			RegisterModel registerModel) {
		this.registerModel = registerModel;
	}

	public SendModel getSendModel() {
		return sendModel;
	}

	public void setSendModel(SendModel sendModel) {
		this.sendModel = sendModel;
	}

	/**
	 * Values compared with equals in ECRConnectionManager's replay loop; a string that matches
	 * none of them is skipped.
	 */
	public interface COMMAND {
		String CONNECT = "connect";
		String DISCONNECT = "disconnect";
		String REGISTER = "register";
		String SEND = "send";
		String UNREGISTER = "unregister";
	}
}
