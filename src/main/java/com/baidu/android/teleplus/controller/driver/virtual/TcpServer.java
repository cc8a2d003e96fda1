package com.baidu.android.teleplus.controller.driver.virtual;

import com.baidu.android.teleplus.util.Logger;
import com.baidu.android.teleplus.protocol.VidMotionProto;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class TcpServer extends IoHandlerAdapter {
	public static final int DEFAULT_PORT = 19008;
	private NioSocketAcceptor acceptor;
	private MotionDispatcher dispatcher;
	private Map sessions;

	public TcpServer() throws IOException {
		this(DEFAULT_PORT);
	}

	public TcpServer(int port) throws IOException {
		this.dispatcher = new MotionDispatcher();
		this.sessions = Collections.synchronizedMap(new HashMap());
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setHandler(this);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new VidMotionCodecFactory(false)));
		acceptor.getSessionConfig();
		try {
			acceptor.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			acceptor.dispose();
			throw e;
		}
		Logger.info("Server started...");
		this.acceptor = acceptor;
	}

	public void stop() {
		if (this.acceptor != null) {
			this.acceptor.unbind();
			this.acceptor.dispose();
		}
		this.dispatcher.close();
	}

	public void closeSession(long id) {
		IoSession session = (IoSession) this.sessions.remove(Long.valueOf(id));
		if (session != null) {
			session.close(true);
		}
	}

	public void sendBytes(long id, byte[] data) {
		IoSession session = (IoSession) this.sessions.get(Long.valueOf(id));
		if (session != null) {
			session.write(IoBuffer.wrap(data));
		}
	}

	public MotionDispatcher.Snapshot getSnapshot() {
		return this.dispatcher.getSnapshot();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		Logger.debug("exception caught " + session.getId());
		cause.printStackTrace();
		session.close(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		Logger.debug("message received " + session.getId());
		VidMotionProto.VidMotion vm = (VidMotionProto.VidMotion) message;
		this.dispatcher.dispatch(Long.valueOf(session.getId()), vm);
	}

	@Override
	public void sessionClosed(IoSession session) {
		Logger.info("Session closed " + session.getId() + ", " + this.sessions.size() + " left");
		this.sessions.remove(Long.valueOf(session.getId()));
		VidMotionProto.StatusData status = VidMotionProto.StatusData.newBuilder().setStatus(VidMotionProto.StatusData.STATUS.DISCONNECTED).build();
		VidMotionProto.VidMotion vm = VidMotionProto.VidMotion.newBuilder().setDeviceId("").setVersion(1).setCategory(VidMotionProto.EV_CATEGORY.STATUS).setData(status.toByteString()).build();
		this.dispatcher.dispatch(Long.valueOf(session.getId()), vm);
	}

	@Override
	public void sessionCreated(IoSession session) {
		Logger.debug("Session created " + session.getId());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		Logger.info("Session idle " + session.getId() + ", " + status);
	}

	@Override
	public void sessionOpened(IoSession session) {
		Logger.debug("Session Opened " + session.getId());
		this.sessions.put(Long.valueOf(session.getId()), session);
		VidMotionProto.StatusData status = VidMotionProto.StatusData.newBuilder().setStatus(VidMotionProto.StatusData.STATUS.CONNECTED).build();
		VidMotionProto.VidMotion vm = VidMotionProto.VidMotion.newBuilder().setDeviceId("").setVersion(1).setCategory(VidMotionProto.EV_CATEGORY.STATUS).setData(status.toByteString()).build();
		this.dispatcher.dispatch(Long.valueOf(session.getId()), vm);
	}
}
