package cn.egame.terminal.paysdk;

/**
 * Stand-in for the CT Egame pay SDK's result listener.
 */
public interface EgamePayListener
{
    void paySuccess(String payInfo);

    void payFailed(String payInfo, int errorCode);

    void payCancel(String payInfo);
}
