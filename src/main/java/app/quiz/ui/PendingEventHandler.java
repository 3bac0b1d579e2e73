package app.quiz.ui;

import loader.EventListener;
import loader.ImageLoader;

public final class PendingEventHandler implements EventListener {
    @Override
    public final void onEvent(Object obj) {
        // The event must be an ImageLoader.ImageResult; anything else fails this cast.
        ImageLoader.ImageResult result = (ImageLoader.ImageResult)obj;
        long timestamp = result.timestamp;
        long pendingCount = result.imageLoader.pendingCount;
    }
}
