// Stand-in for the Tencent ads splash listener: the callbacks a splash ad reports to.
package com.qq.e.ads.splash;

public interface SplashADListener {

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onNoAD(int eCode);
}
