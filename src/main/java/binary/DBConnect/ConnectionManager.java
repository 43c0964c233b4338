package binary.DBConnect;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests to the OMP server one at a time, in the order they were queued. The server
 * is at the settings omp.host (default localhost) and omp.port (default 7070).
 */
public class ConnectionManager
{
	private static final ConnectionManager manager = new ConnectionManager();

	private final ExecutorService queue = Executors.newSingleThreadExecutor(run -> {
		Thread thread = new Thread(run, "OMP connections");
		thread.setDaemon(true);
		return thread;
	});

	public static ConnectionManager connectionManager()
	{
		return manager;
	}

	public void requestConnection(DBConnect connection)
	{
		queue.execute(connection);
	}

	/** Opens a connection to the OMP server. */
	Socket connect() throws IOException
	{
		return new Socket(System.getProperty("omp.host", "localhost"), Integer.getInteger("omp.port", 7070));
	}
}
