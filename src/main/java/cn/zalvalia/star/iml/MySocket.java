/*
 * Keeps one process-wide MINA TCP client that talks to the server in lines of UTF-8 text and
 * reports its state through broadcasts instead of return values. connectSocket builds a connector
 * with logging, line-codec and heartbeat filters on a background thread, and MinaClientHandler
 * then turns each received line into a "cn.zalvalia.star.socket" broadcast. A missed heartbeat
 * closes the session and calls connectSocket again, and failures anywhere broadcast the timeout
 * action. The ConnectFuture cf and the Context mContext are shared by these paths and by
 * sendMessage and closeSocket.
 */
package cn.zalvalia.star.iml;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.zalvalia.star.app.XWApplication;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MySocket {
	/**
	 * Created lazily by getInstance and cleared by closeSocket, so the first getInstance after a
	 * close returns a fresh object with no connection.
	 */
	private static MySocket instance;
	/**
	 * Future of the latest connect attempt; each connectSocket replaces it, and sendMessage,
	 * closeSocket and the next reconnect read it.
	 */
	private ConnectFuture cf;
	/**
	 * Context for every broadcast; connectSocket sets it and closeSocket clears it.
	 */
	private Context mContext;

	private MySocket() {

	}

	/**
	 * synchronized so two threads calling at the same moment cannot each create an instance.
	 */
	public static synchronized MySocket getInstance() {
		if (instance == null) {
			instance = new MySocket();
		}
		return instance;
	}

	/**
	 * Connects on a new thread because awaitUninterruptibly blocks; each failure path broadcasts
	 * "cn.zalvalia.star.socket.timeout".
	 */
	public void connectSocket(final Context context) {
		this.mContext = context;
		new Thread() {
			@Override
			public void run() {
				try {
					// a reconnect lets the connector of the last connection go, with its I/O threads
					// (here and not in the heartbeat's handler, which runs on one of them)
					if (cf != null && cf.isConnected()) {
						cf.getSession().getService().dispose();
					}
					// The heartbeat filter goes after the codec in the chain below, so it sees
					// decoded Strings, which is why the factory's checks test for String.
					ClientKeepAliveFactoryImpl ckafi = new ClientKeepAliveFactoryImpl();
					// When the link is idle in either direction for the 20-second request
					// interval, a ping is sent; if no pong comes within the 50-second timeout,
					// ClientExceptionHandler runs. Forwarding the idle event lets the handler see
					// it as well.
					KeepAliveFilter kaf = new KeepAliveFilter(ckafi, IdleStatus.BOTH_IDLE, new ClientExceptionHandler());
					kaf.setForwardEvent(true);
					kaf.setRequestInterval(20);
					kaf.setRequestTimeout(50);

					// 启动连接
					IoConnector conn = new NioSocketConnector();
					// 输出日志
					conn.getFilterChain().addLast("logger", new LoggingFilter());
					// 消息访问转换
					conn.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));

					// 添加心跳包过滤器(KeepAliveFilter)
					conn.getFilterChain().addLast("heartbeat", kaf);
					// 消息响应
					conn.setHandler(new MinaClientHandler());

					// Host and port come from the app info; a null app info, or a port string that
					// is not a number, throws here and lands in the catch, which broadcasts the
					// timeout action.
					cf = conn.connect(new InetSocketAddress(XWApplication.mAppInfor.socketIP, Integer.parseInt(XWApplication.mAppInfor.socketPort)));
					// 等待连接
					cf.awaitUninterruptibly();
					Log.d("MINA", "connectSocket");
					// A refused or unreachable host shows up as the future's exception, not as a
					// throw; the connector is disposed so its I/O threads stop.
					if (cf.getException() != null) {
						conn.dispose();
						Intent i = new Intent("cn.zalvalia.star.socket.timeout");
						mContext.sendBroadcast(i);
					}
				} catch (Exception e) {
					// Catches any throw above, including one from disposing the previous
					// connector.
					Intent i = new Intent("cn.zalvalia.star.socket.timeout");
					mContext.sendBroadcast(i);
				}
			}
		}.start();
	}

	/**
	 * 
	 * @Title: closeSocket
	 * @Description: 关闭通道
	 */
	public void closeSocket() {
		// Disposing the service also stops its I/O threads; this runs only when a session exists
		// (getSession throws after a failed connect).
		if (cf != null && cf.isConnected() && cf.getSession() != null) {
			// close(true) closes at once without flushing queued writes.
			cf.getSession().close(true);
			cf.getSession().getService().dispose();
		}
		instance = null;
		mContext = null;
	}

	class ClientKeepAliveFactoryImpl implements KeepAliveMessageFactory {
		/**
		 * These single-line bodies are consumed by the keep-alive filter and are not passed on to
		 * MinaClientHandler.
		 */
		private static final String REQ = "ping";
		private static final String REP = "pong";

		/**
		 * 得到响应消息
		 */
		@Override
		public Object getResponse(IoSession session, Object response) {
			Log.d("MINA", response.toString() + " : getResponse");
			// Returning null means an incoming "ping" gets no reply from this side.
			return null;
		}

		/**
		 * 得到请求消息
		 */
		@Override
		public Object getRequest(IoSession session) {
			Log.d("MINA", session.toString() + " : getRequest");
			// Sent each time the connection has stayed idle for the request interval.
			return REQ;
		}

		/**
		 * 某个消息是否响应请求
		 */
		@Override
		public boolean isResponse(IoSession session, Object message) {
			// Only a line equal to "pong" counts as the answer that resets the timeout; anything
			// else, including objects that are not Strings, is an ordinary message.
			if (message instanceof String) {
				return ((String) message).equals(REP);
			}
			return false;
		}

		/**
		 * 某个消息是否请求
		 */
		@Override
		public boolean isRequest(IoSession session, Object message) {
			Log.d("MINA", message.toString() + " : isRequest");
			if (message instanceof String) {
				return ((String) message).equals(REQ);
			}
			return false;
		}

	}

	/**
	 * 
	 * @ClassName: ClientExceptionHandler
	 * @Description: 心跳检测异常处理
	 * 
	 */
	class ClientExceptionHandler implements KeepAliveRequestTimeoutHandler {

		/**
		 * Runs on a MINA I/O thread; connectSocket returns at once because it does its work on a
		 * new thread, and it reuses the stored context.
		 */
		public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
			Log.d("MINA", "keepAliveRequestTimedOut");
			session.close(true);
			connectSocket(mContext);
		}
	}

	/**
	 * 
	 * @ClassName: MinaClientHandler
	 * @Description: 消息发送，接收
	 * 
	 */
	public class MinaClientHandler extends IoHandlerAdapter {

		/**
		 * Any I/O error is reported with the timeout action, the same signal as a failed connect.
		 */
		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			Intent i = new Intent("cn.zalvalia.star.socket.timeout");
			mContext.sendBroadcast(i);
			Log.d("MINA", "exceptionCaught");
			super.exceptionCaught(session, cause);
		}

		@Override
		public synchronized void messageReceived(IoSession session, Object message) throws Exception {
			String msg = message.toString();
			Log.d("devlog", msg);
			Intent i = new Intent("cn.zalvalia.star.socket");
			i.putExtra("message", msg);
			mContext.sendBroadcast(i);
			super.messageReceived(session, message);
		}

		@Override
		public void messageSent(IoSession session, Object message) throws Exception {

			super.messageSent(session, message);
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			super.sessionClosed(session);
			Log.d("MINA", "sessionClosed");
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			super.sessionCreated(session);
			// The cast holds because the session comes from a NioSocketConnector. Buffers are
			// 81920 bytes, and SO_LINGER 0 makes a close drop unsent data and reset the connection
			// at once.
			SocketSessionConfig cfg = (SocketSessionConfig) session.getConfig();
			cfg.setReceiveBufferSize(81920);
			cfg.setReadBufferSize(81920);
			cfg.setKeepAlive(true);
			cfg.setSoLinger(0);
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			// Tells listeners the link is up; this fires once per session, including after each
			// reconnect.
			Intent i = new Intent("cn.zalvalia.star.socket.connect");
			mContext.sendBroadcast(i);
			super.sessionOpened(session);
		}

	}

	/**
	 * 
	 * @Title: sendMessage
	 * @Description: 发送信息
	 * @param json
	 */
	public void sendMessage(String json) {
		try {
			// getSession is tested before isConnected, so after a failed connect it throws and the
			// catch broadcasts the timeout; before the connect finishes it returns null and the
			// message is dropped silently.
			if (cf != null && cf.getSession() != null && cf.isConnected())
				cf.getSession().write(json);
		} catch (Exception e) {
			Intent i = new Intent("cn.zalvalia.star.socket.timeout");
			mContext.sendBroadcast(i);
		}

	}

}
