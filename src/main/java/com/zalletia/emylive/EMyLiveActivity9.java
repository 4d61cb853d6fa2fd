package com.zalletia.emylive;

import com.zalletia.ecloudbrowser.FLyPlayMainActivity;

/**
 * The emylive tile's screen: the app's online media portal.
 */
public class EMyLiveActivity9 extends FLyPlayMainActivity {
}
