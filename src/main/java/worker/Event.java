package worker;

/**
 * MADP引擎的事件（更新异常时交给 UpdateErrorListener）
 */
public class Event {
}
