/*
 * Runs one blocking TCP session with Netty. Each connect() call builds its own single-thread event
 * loop and attaches the listener as the channel's only handler. It then waits for the connection
 * and for its close, and shuts the loop down afterwards in every case.
 */
package com.PelbeVan.print.wifiprint;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * 打印机激活的TCP连接: 连接 host:port, 由 listener 处理收发, 直到连接关闭(在调用者的线程中阻塞)。
 */
public class TcpClient {

    /** 连接的处理者; 同一个实例可被多次连接使用。 */
    @ChannelHandler.Sharable
    public abstract static class ConnectionListener extends ChannelInboundHandlerAdapter {
        /** 连接失败 */
        public abstract void onError(Exception e);
    }

    public void connect(String host, int port, ConnectionListener listener) {
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 1000).handler(listener);
            // A failed connect, including the 10-second connect timeout, or an interrupt while
            // waiting, goes to onError instead of being thrown.
            bootstrap.connect(host, port).sync().channel().closeFuture().sync();
        } catch (Exception e) {
            listener.onError(e);
        } finally {
            group.shutdownGracefully();
        }
    }
}
