package com.tapsdk.tapad.group;

public final class AdActionTask implements Runnable {
    public final int type;
    public final MediationAutoPoolShell shell;
    public final DirichletAdRequest request;
    public final AdState state;

    public AdActionTask(MediationAutoPoolShell mediationAutoPoolShell, DirichletAdRequest dirichletAdRequest, AdState adState, int type) {

        this.type = type;
        shell = mediationAutoPoolShell;
        request = dirichletAdRequest;
        state = adState;
    }

    @Override
    public void run() {
        // Type 0 expects an InterstitialAutoShow, 1 a RewardVideoAutoShow and any other value a SplashAutoShow. A state of
        // the wrong class fails the cast with ClassCastException when the task runs.
        switch (type) {
            case 0:
                shell.onInterstitialShow(request, (InterstitialAutoShow) state);
                break;
            case 1:
                shell.onRewardVideoShow(request, (RewardVideoAutoShow) state);
                break;
            default:
                shell.onSplashShow(request, (SplashAutoShow) state);
                break;
        }
    }
}
