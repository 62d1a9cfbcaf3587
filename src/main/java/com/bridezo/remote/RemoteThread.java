/*
 * Accepts remote-control connections on a bound port and runs a ClientHandler for each on a
 * fixed-size pool, all sharing one Handler. disconnect() ends everything by closing the handlers
 * and then the server socket, which breaks the blocked accept.
 */
package com.bridezo.remote;

import android.os.Handler;
import android.util.Log;

import com.bridezo.common.Constants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteThread extends Thread {
	private final List<ClientHandler> clientHandlers;
	private final ThreadPoolExecutor pool;
	private Handler handler;
    private boolean isDisconnected = false;
    private ServerSocket serverSocket;

	public RemoteThread(int port, Handler handler) throws IOException {
        this.handler = handler;
        serverSocket = new ServerSocket();
        // Address reuse must be set before bind, which is why the socket is created unbound.
        serverSocket.setReuseAddress(true);
        try {
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException ex) {
            serverSocket.close();
            throw ex;
        }
        clientHandlers = new ArrayList<ClientHandler>();
        // Core and maximum sizes are equal and the queue is unbounded, so extra clients wait until
        // a running handler ends.
        pool = new ThreadPoolExecutor(Constants.THREAD_COUNT, Constants.THREAD_COUNT, Constants.KEEP_ALIVE_TIME_IN_SECOND,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
	public void run() {
		while (!isDisconnected) {
            try {
			    ClientHandler clientHandler = new ClientHandler(serverSocket.accept(), handler);
			    clientHandlers.add(clientHandler);
			    pool.execute(clientHandler);
            } catch(RejectedExecutionException ex) {
                ex.printStackTrace();
            } catch(IOException ex) {
                try {
                    if (serverSocket != null && !serverSocket.isClosed()) {
                        serverSocket.close();
                    }
                } catch(IOException ex2) {}
                ex.printStackTrace();
                pool.shutdownNow();
                break;
            }
		}
        handler = null;
	}
    
    public void disconnect() {
        isDisconnected = true;
        // Handlers are never removed, so finished ones stay listed and are skipped here.
        for ( ClientHandler c : clientHandlers ) {
            if (c != null && !c.isDisconnected()) {
                c.disconnect();
            }
        }
        pool.shutdown();
        try {
            if (serverSocket != null) {
                Log.d("REMOTE", "serverSocket closed");
                serverSocket.close();
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
	
}
