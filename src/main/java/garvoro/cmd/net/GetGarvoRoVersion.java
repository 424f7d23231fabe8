/*
 * Fetches the latest published version by reading the first line of a plain HTTP response, or null
 * when the body is empty. Every I/O failure is rethrown as GarvoRoException.
 */
package garvoro.cmd.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import garvoro.cmd.AbstractCommand;
import garvoro.ui.exceptions.GarvoRoException;

public class GetGarvoRoVersion extends AbstractCommand {

	@Override
	public Object execute() throws GarvoRoException {
		Object result = null;
		try {
			URL url = new URL("http://app-site.example/version");
			URLConnection connection = url.openConnection();
			// Try-with-resources closes the reader, and with it the stream, even if readLine
			// throws.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				result = reader.readLine();
			}
		} catch (MalformedURLException e) {
			throw new GarvoRoException(e.getMessage());
		} catch (UnknownHostException uhe) {
			throw new GarvoRoException("Check for update: Cannot open: app-site.example. Please, check your internet connection.");
		} catch (IOException e) {
			throw new GarvoRoException(e.getMessage());
		}

		return result;
	}

}
