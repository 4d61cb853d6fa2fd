package mirror;

import java.util.concurrent.CompletableFuture;

import com.zalletia.escreen.util.Logger;
import y5.e0_2;
import y5.l0_2;

/**
 * Connects to host on a fixed port and forwards each received byte[] message to the listener.
 * Connection changes and errors are reported to the same listener.
 */
public class NettyClient {
    private final String tag = "MirrorNettyClient";
    private e0_2 group;
    private w5.b_2 bootstrap;
    private y5.c_2 channel;
    private String host;
    private int port;
    private MirrorStreamHandler listener; // 数据回调接口
    private boolean connected = false; // 连接状态

    // 构造方法
    public NettyClient(String host, MirrorStreamHandler listener) {
        this.host = host;
        // The port is always 51035; the constructor offers no way to choose another.
        this.port = 51035;
        this.listener = listener;
        initBootstrap();
    }

    // 初始化 Bootstrap
    private void initBootstrap() {
        group = new z5.e_2();
        bootstrap = new w5.b_2();
        bootstrap.j(group)
                .e(b6.b_2.class)
                .t(y5.o_2.C, true)
                .t(y5.o_2.q, true)
                .t(y5.o_2.h, 5000)
                .n(new y5.m_2<a6.f_2>() {
                    @Override
                    protected void s(a6.f_2 ch) {
                        y5.s_2 pipeline = ch.o();
                        // 添加编解码器
                        pipeline.n(new d6.a_2());
                        pipeline.n(new d6.b_2());
                        // 添加自定义的处理器
                        pipeline.n(new ClientHandler());
                    }
                });
    }

    // 连接到服务器
    public CompletableFuture<Boolean> connect() {
        // When already connected, an already-completed future holding true is returned and no new
        // attempt is made.
        if (connected) {
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            future.complete(true);
            return future;
        }else {
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            Logger.d(tag, "start connect host: " + host + " port " + port);
            y5.f_2 channelFuture = bootstrap.z(host, port);
            channelFuture.a(new f6.m_2<f6.l_2<? super Void>>() {
                @Override
                public void a(f6.l_2<? super Void> connectResult) {
                    // On success the channel is stored before the connected flag is set. On
                    // failure the cause goes to the listener and the future completes with false
                    // rather than exceptionally, so callers must check the value.
                    if (connectResult.k()) {
                        channel = channelFuture.c();
                        connected = true;
                        if(listener != null) {
                            listener.onConnectionStatusChanged(true);
                        }
                        future.complete(true);
                    } else {
                        if(listener != null) {
                            listener.onExceptionCaught(connectResult.h());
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
        // The flag is cleared first so a later connect() no longer short-circuits. The listener is
        // told false even if no connection existed.
        connected = false;
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.o();
            group = null;
        }
        if(listener != null) {
            listener.onConnectionStatusChanged(false);
        }
    }

    // 自定义的处理器
    private class ClientHandler extends l0_2<byte[]> {
        @Override
        public void a(y5.j_2 ctx) {
            if (listener != null) {
                listener.onConnectionStatusChanged(true);
            }
        }

        @Override
        public void i(y5.j_2 ctx) {
            if (listener != null) {
                listener.onConnectionStatusChanged(false);
            }
        }

        @Override
        public void l(y5.j_2 ctx, Throwable cause) {
            if (listener != null) {
                listener.onExceptionCaught(cause);
            }
            // After the error is reported, the context is closed.
            ctx.close();
        }

        @Override
        protected void t(y5.j_2 ctx, byte[] msg) {
            if (listener != null) {
                listener.feed(msg);
            }
        }
    }
}
