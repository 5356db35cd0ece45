/*
 * Common interface for the reward video's end cards. The host shows, hides and destroys a card,
 * and Listener tells it about clicks, closes and whether rendering succeeded.
 */
package com.tencent.klevin.ads.widget;

/** 激励视频播完后显示的尾卡：原生的 EndcardView 或网页的 WebEndCardView。 */
public interface AdEndCard {
    void show();

    void hide();

    void destroy();

    boolean isShowing();

    void setListener(Listener listener);

    /** 尾卡的点击、关闭与渲染结果。 */
    interface Listener {
        void onClick();

        void onClose();

        void onRenderSuccess(AdEndCard endCard);

        void onRenderFailed(AdEndCard endCard, int code, String message);

        /** 卡片的数据已填好，同渲染成功。 */
        default void onReady(AdEndCard endCard) {
            onRenderSuccess(endCard);
        }

        /** 卡片上的下载按钮，同点击卡片。 */
        default void onDownloadClick() {
            onClick();
        }
    }
}
