package cn.zaldarix.app.bean;

/**
 * Posted on EventBus when the user's head picture changed, so that the screens showing it load it again.
 */
public class ShowNewHeadEvent {
}
