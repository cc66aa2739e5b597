// Stand-in for iflytek MSC's SynthesizerListener (com.iflytek.cloud): the end of one utterance, error null on success.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onCompleted(SpeechError error);
}
