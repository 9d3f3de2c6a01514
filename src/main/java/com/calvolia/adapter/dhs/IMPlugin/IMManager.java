package com.calvolia.adapter.dhs.IMPlugin;

import android.content.Context;

import com.calvolia.adapter.dhs.DHS_IM;
import com.calvolia.plugin.Plugin;

import sdk.im.ImClient;

/**
 * The MscIM script object's plugin over the messaging client (PlatformUtil2.callAction hands it
 * {params, owner}): 1 init, 2 sign in with the six parameters, 3 destroy, 4 and 5 show and hide
 * the call button, 6 online notice, 7 disconnect. The client's events reach the owner's
 * onResult; without the client every command answers false.
 */
public class IMManager implements Plugin, ImClient.Listener {
	private Context context;
	private DHS_IM owner;
	private ImClient client;

	public void initialize(Object config) {
		context = (Context) config;
	}

	public Object process(String command, Object arg) {
		Object[] a = (Object[]) arg;
		String[] params = (String[]) a[0];
		owner = (DHS_IM) a[1];
		int op = Integer.parseInt(command);
		if (op == 1 && client == null) {
			client = ImClient.create(context, this);
		}
		if (client == null) {
			return Boolean.FALSE;
		}
		switch (op) {
		case 2:
			return Boolean.valueOf(client.login(params));
		case 3:
		case 7:
			client.disconnect();
			if (op == 3) {
				client = null;
			}
			break;
		case 4:
		case 5:
			client.showButton(op == 4);
			break;
		case 6:
			return Boolean.valueOf(client.notifyOnline(params[0]));
		default:
			break;
		}
		return Boolean.TRUE;
	}

	public void onEvent(int type, String text) {
		if (owner != null) {
			owner.onResult(type, text);
		}
	}
}
