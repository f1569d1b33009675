package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a text file by HTTP GET on a background thread. The caller polls finished and failed;
 * result holds the text, each line ended by "\n", once finished is set.
 */
public class CometDownloadTask
{
	public volatile boolean finished, failed;
	public volatile String result;

	public CometDownloadTask(Context context)
	{
	}

	/** params[0] is the address; params[1] is not used. */
	public void execute(final Object[] params)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpURLConnection con = null;

				try
				{
					con = (HttpURLConnection) new URL((String) params[0]).openConnection();
					con.setConnectTimeout(15000);
					con.setReadTimeout(30000);

					if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						failed = true;
						return;
					}

					StringBuilder text = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					String line;

					while ((line = reader.readLine()) != null)
						text.append(line).append("\n");
					reader.close();

					result = text.toString();
					finished = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					failed = true;
				}
				finally
				{
					if (con != null)
						con.disconnect();
				}
			}
		}, "CometDownload").start();
	}
}
