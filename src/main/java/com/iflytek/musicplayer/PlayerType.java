package com.iflytek.musicplayer;

/**
 * 媒体类型，PlayerManager据此选择播放器
 */
public enum PlayerType {
    TypeNORMusic, // 普通音频文件或地址
    TypeNETTTS, // 合成服务的流式TTS
    TypeLOCALTTS, // 已合成的本地TTS文件
    TypeIFLYTTS, // 本地引擎合成的TTS
    TypePCM, // PCM数据
    TYPE_CACHE // 经本地缓存代理播放的地址
}
