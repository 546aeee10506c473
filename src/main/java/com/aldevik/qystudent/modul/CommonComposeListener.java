/*
 * Three no-argument callbacks for start, finish and cancel.
 */
package com.aldevik.qystudent.modul;

/**
 * 公共绘图线程监听
 */
public interface CommonComposeListener {
    void OnComposeStart();

    void OnComposeFinish();

    void OnComposeCancel();
}
