/*
 * Connects over TCP with Netty to host on the fixed port 51035 and relays channel events to a
 * MirrorStreamHandler: received bytes go to feed, connection changes go to
 * onConnectionStatusChanged and errors go to onExceptionCaught. connect() returns a future
 * completed true or false once the attempt settles. disconnect() closes the channel and shuts the
 * event loop group down, after which connect() rebuilds the bootstrap. The connected flag is
 * written both by callers and by the Netty event loop.
 */
package mirror;

import java.util.concurrent.CompletableFuture;

import com.zalletia.escreen.util.Logger;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

public class NettyClient {
    private final String tag = "MirrorNettyClient";
    private EventLoopGroup group;
    private Bootstrap bootstrap;
    private Channel channel;
    private String host;
    private int port;
    private MirrorStreamHandler listener; // 数据回调接口
    private boolean connected = false; // 连接状态

    // 构造方法
    public NettyClient(String host, MirrorStreamHandler listener) {
        this.host = host;
        this.port = 51035;
        this.listener = listener;
        initBootstrap();
    }

    // 初始化 Bootstrap
    private void initBootstrap() {
        group = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        // TCP_NODELAY sends small writes without coalescing them, and a connect not finished
        // within 5000 ms fails, completing connect()'s future with false.
        bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // ByteArrayDecoder turns each inbound buffer into a byte[] without
                        // framing, so feed gets chunks as TCP delivers them, not whole messages.
                        // It must precede ClientHandler, which accepts only byte[].
                        ChannelPipeline pipeline = ch.pipeline();
                        // 添加编解码器
                        pipeline.addLast(new ByteArrayDecoder());
                        pipeline.addLast(new ByteArrayEncoder());
                        // 添加自定义的处理器
                        pipeline.addLast(new ClientHandler());
                    }
                });
    }

    // 连接到服务器
    public CompletableFuture<Boolean> connect() {
        // While connected, a call returns an already completed true future and opens nothing new.
        if (connected) {
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            future.complete(true);
            return future;
        }else {
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            // disconnect shut the event loops down; a new connection gets new ones
            if (group == null) {
                initBootstrap();
            }
            Logger.d(tag, "start connect host: " + host + " port " + port);
            ChannelFuture channelFuture = bootstrap.connect(host, port);
            // Runs once the attempt succeeds or fails, and a failure completes the future with
            // false, never exceptionally.
            channelFuture.addListener(new GenericFutureListener<Future<? super Void>>() {
                @Override
                public void operationComplete(Future<? super Void> connectResult) {
                    if (connectResult.isSuccess()) {
                        // channelActive also reports true, so a successful connect reports true
                        // from both places.
                        channel = channelFuture.channel();
                        connected = true;
                        if(listener != null) {
                            listener.onConnectionStatusChanged(true);
                        }
                        future.complete(true);
                    } else {
                        if(listener != null) {
                            listener.onExceptionCaught(connectResult.cause());
                        }
                        future.complete(false);
                    }
                }
            });
            return future;
        }
    }

    // 断开连接
    public void disconnect() {
        // Cleared first so connect() skips the already-connected shortcut, and both close and
        // shutdownGracefully return before the work finishes.
        connected = false;
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
        if(listener != null) {
            listener.onConnectionStatusChanged(false);
        }
    }

    // 自定义的处理器
    private class ClientHandler extends SimpleChannelInboundHandler<byte[]> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            if (listener != null) {
                listener.onConnectionStatusChanged(true);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            // Also reached after exceptionCaught closes the context, so any drop resets connected.
            connected = false;
            if (listener != null) {
                listener.onConnectionStatusChanged(false);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            if (listener != null) {
                listener.onExceptionCaught(cause);
            }
            ctx.close();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, byte[] msg) {
            if (listener != null) {
                listener.feed(msg);
            }
        }
    }
}
