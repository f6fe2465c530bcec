// Stand-in for the video SDK's player interface tv.danmaku.ijk.media.player_gx.IMediaPlayer (the
// player is not rebuilt): the types the code names.
package tv.danmaku.ijk.media.player_gx;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
