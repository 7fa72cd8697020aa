/*
 * Reacts to audio-focus changes for a radio service. It reads a per-change action word ("keep",
 * "mute", "stop" or "pause") from a PreferenceStore and applies it to the static MediaPlayer and
 * ExoPlayer on RadioService, or hands it to NetworkChangeReceiver helpers. The callback first
 * branches on mode. Mode 0 acts on every loss and gain code it recognises. Any other mode also
 * keeps the service's resumeOnFocusGain and playbackDelayed flags under focusLock, and reacts to a
 * plain gain only when one of them is set. Losses are skipped while AppPreferences reports state
 * "S", "C" or "A"; the word written to service.G is saved through
 * AppPreferences.saveAudioFocusState after each loss branch and after the mode-0 gain branch.
 */
package app.audiofocus;

import com.google.android.exoplayer2.ExoPlayer;

import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import io.vov.vitamio.MediaPlayer;
import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.PreferenceStore;
import runnables.DelayedRunnable;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioService;

/**
 * Works only through the service it holds and the static players and helpers it calls; the class
 * adds no fields beyond mode and service.
 */
public final class AudioFocusHandler2 extends AudioFocusHandler {
    /**
     * Read at the start of every callback, so changing it after construction takes effect from the
     * next focus change; 0 selects the flag-free branch and any other value selects the branch
     * that uses focusLock.
     */
    public int mode;
    /**
     * Supplies the application context for every preference lookup, plus service.G, the two focus
     * flags and the lock used in the non-zero mode.
     */
    public final RadioService service;

    /**
     * Stores mode unchecked; any int is accepted, and every value other than 0 behaves the same in
     * onAudioFocusChange.
     */
    public AudioFocusHandler2(RadioService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    public AudioFocusHandler2(RadioService service, int mode,
                              int extra) {
        // Normalises mode to 0 or 1: an input of 1 stays 1, while 0, 2 or -1 all become 0, so only
        // 1 selects the flag-tracking branch.
        this(service, mode == 1 ? 1 : 0);
    }

    /**
     * The codes follow the Android AudioManager values, as the printed labels show: -1 loss, -2
     * transient loss, -3 transient loss that may duck, and 1, 2 and 3 the gain variants; anything
     * else only prints a message.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (this.mode) {
            case 0: {
                // The state code is fetched again on each callback, so the S/C/A and P checks
                // below see its latest stored value.
                String state = AppPreferences.getStateCode(service.getApplicationContext());
                // focus losses are ignored while in state "S", "C" or "A"
                boolean ignoreLoss = state.equals("S") || state.equals("C") || state.equals("A");

                // Permanent loss: the key is audiofocusLong, and if it is absent the action stays
                // "pause".
                if (focusChange == -1 && !ignoreLoss) {
                    PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                    String action = "pause";
                    // Tray throws ItemNotFoundException when the key was never stored; catching it
                    // leaves the default assigned just above.
                    try {
                        action = store.getString("audiofocusLong");
                    } catch (ItemNotFoundException e) {
                    }
                    // Each recognised word is copied into service.G before acting on it. An
                    // unrecognised stored word falls to default, leaving service.G as it was, and
                    // that older value is still saved below.
                    switch (action) {
                        case "keep":
                            service.G = "keep";
                            break;
                        case "mute":
                            // Either static player may be null, so each is checked. One try covers
                            // both: if the MediaPlayer call throws, the ExoPlayer is not muted,
                            // and the exception is only printed.
                            try {
                                service.G = "mute";
                                MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                                if (mediaPlayer != null) {
                                    mediaPlayer.setVolume(0.0F, 0.0F);
                                }
                                ExoPlayer exoPlayer = RadioService.exoPlayer;
                                if (exoPlayer != null) {
                                    exoPlayer.setVolume(0.0F);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "stop":
                            service.G = "stop";
                            // Only the word is recorded here; the stopping is left to
                            // NetworkChangeReceiver.stopRadioDelayed, called with the application
                            // context.
                            NetworkChangeReceiver.stopRadioDelayed(service.getApplicationContext());
                            break;
                        case "pause":
                            service.G = "pause";
                            // Records "pause" and passes the pausing to
                            // NetworkChangeReceiver.pausePhoneRadio.
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                        default:
                            break;
                    }
                    // Saved after the switch, so the stored value matches service.G even when the
                    // default case changed nothing.
                    AppPreferences.saveAudioFocusState(service.getApplicationContext(), service.G);
                    System.out.println("AUDIOFOCUS_LOSS");
                } else if (focusChange == -2 && !ignoreLoss) {
                    PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                    String action = "pause";
                    try {
                        action = store.getString("audiofocusShortly");
                    } catch (ItemNotFoundException e) {
                    }
                    switch (action) {
                        case "keep":
                            service.G = "keep";
                            try {
                                // For "keep", the volume range from DatabaseHelper is passed with
                                // this handler to a DelayedRunnable with code 14, posted on
                                // service.V to run after 3000 ms. If fetching the range or posting
                                // throws, nothing is scheduled, but "keep" is still saved.
                                int[] values = DatabaseHelper.getVolumeRange(service.getApplicationContext());
                                service.V.postDelayed(new DelayedRunnable(14, this, values), 3000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "mute":
                            try {
                                service.G = "mute";
                                MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                                if (mediaPlayer != null) {
                                    mediaPlayer.setVolume(0.0F, 0.0F);
                                }
                                ExoPlayer exoPlayer = RadioService.exoPlayer;
                                if (exoPlayer != null) {
                                    exoPlayer.setVolume(0.0F);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "stop":
                            service.G = "stop";
                            NetworkChangeReceiver.stopRadioDelayed(service.getApplicationContext());
                            break;
                        case "pause":
                            service.G = "pause";
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                        default:
                            break;
                    }
                    AppPreferences.saveAudioFocusState(service.getApplicationContext(), service.G);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT");
                } else if (focusChange == -3 && state.equals("P")) {
                    PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                    // Defaults to "mute" here, unlike the two loss cases, and reads the
                    // audioFocusIntermittent key.
                    String action = "mute";
                    try {
                        action = store.getString("audioFocusIntermittent");
                    } catch (ItemNotFoundException e) {
                    }
                    // Only "keep" and "mute" have effects. Any other word, including "pause" or
                    // "stop", leaves the players and service.G untouched, though service.G is
                    // still saved.
                    if (!action.equals("keep")) {
                        if (action.equals("mute")) {
                            try {
                                service.G = "mute";
                                MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                                if (mediaPlayer != null) {
                                    mediaPlayer.setVolume(0.0F, 0.0F);
                                }
                                ExoPlayer exoPlayer = RadioService.exoPlayer;
                                if (exoPlayer != null) {
                                    exoPlayer.setVolume(0.0F);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        service.G = "keep";
                    }
                    AppPreferences.saveAudioFocusState(service.getApplicationContext(), service.G);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                } else if (focusChange == 1 || focusChange == 2 || focusChange == 3) {
                    PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                    // With an empty default, a missing audioFocusAction key writes "" into
                    // service.G; that maps to -1 below and still reaches the volume restore.
                    String action = "";
                    try {
                        action = store.getString("audioFocusAction");
                    } catch (ItemNotFoundException e) {
                    }
                    service.G = action;
                    int actionCode;
                    // Only code 1 ("pause") leads to a separate step; codes 0, 2 and -1 change
                    // nothing beyond what follows the switch.
                    switch (action) {
                        case "keep":
                            actionCode = 0;
                            break;
                        case "pause":
                            actionCode = 1;
                            break;
                        case "stop":
                            actionCode = 2;
                            break;
                        default:
                            actionCode = -1;
                            break;
                    }
                    // Playback restarts only for "pause" combined with a state of exactly "H"; for
                    // example, state "P" or "S" skips the restart.
                    if (actionCode == 1 && !state.equals("P") && state.equals("H")) {
                        NetworkChangeReceiver.startRadioPlayDefault(service.getApplicationContext());
                    }
                    // Volume returns to full for every action, including "keep" and the empty
                    // default, which undoes any earlier mute; as with muting, a throw from the
                    // MediaPlayer call skips the ExoPlayer.
                    try {
                        MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(1.0F, 1.0F);
                        }
                        ExoPlayer exoPlayer = RadioService.exoPlayer;
                        if (exoPlayer != null) {
                            exoPlayer.setVolume(1.0F);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppPreferences.saveAudioFocusState(service.getApplicationContext(), service.G);
                    System.out.println("AUDIOFOCUS_GAIN , AUDIOFOCUS_GAIN_TRANSIENT , AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                } else {
                    // Reached for unlisted codes, for -1 or -2 while the state is S, C or A, and
                    // for -3 outside state P.
                    System.out.println("UNKNOWN AUDIOFOCUS");
                }
                return;
            }
            // Runs the same action logic as mode 0, but also records under service.focusLock
            // whether playback should resume, and gates gains on those flags.
            default: {
                System.out.println("AUDIOFOCUS -> " + focusChange);
                String state = AppPreferences.getStateCode(service.getApplicationContext());
                // focus losses are ignored while in state "S", "C" or "A"
                boolean ignoreLoss = state.equals("S") || state.equals("C") || state.equals("A");

                if (focusChange == -1 && !ignoreLoss) {
                    // A permanent loss clears both flags, so a later gain changes neither playback
                    // nor volume.
                    synchronized (service.focusLock) {
                        service.resumeOnFocusGain = false;
                        service.playbackDelayed = false;
                    }
                    // From here on the steps match the mode-0 permanent loss.
                    PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                    String action = "pause";
                    try {
                        action = store.getString("audiofocusLong");
                    } catch (ItemNotFoundException e) {
                    }
                    switch (action) {
                        case "keep":
                            service.G = "keep";
                            break;
                        case "mute":
                            try {
                                service.G = "mute";
                                MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                                if (mediaPlayer != null) {
                                    mediaPlayer.setVolume(0.0F, 0.0F);
                                }
                                ExoPlayer exoPlayer = RadioService.exoPlayer;
                                if (exoPlayer != null) {
                                    exoPlayer.setVolume(0.0F);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "stop":
                            service.G = "stop";
                            NetworkChangeReceiver.stopRadioDelayed(service.getApplicationContext());
                            break;
                        case "pause":
                            service.G = "pause";
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                        default:
                            break;
                    }
                    AppPreferences.saveAudioFocusState(service.getApplicationContext(), service.G);
                    System.out.println("AUDIOFOCUS_LOSS O");
                } else if (focusChange == -2 && !ignoreLoss) {
                    // A transient loss marks resumption for the next gain and drops any
                    // delayed-playback request.
                    synchronized (service.focusLock) {
                        service.resumeOnFocusGain = true;
                        service.playbackDelayed = false;
                    }
                    PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                    String action = "pause";
                    try {
                        action = store.getString("audiofocusShortly");
                    } catch (ItemNotFoundException e) {
                    }
                    switch (action) {
                        case "keep":
                            service.G = "keep";
                            try {
                                int[] values = DatabaseHelper.getVolumeRange(service.getApplicationContext());
                                // Same scheduling as in mode 0, but with runnable code 11.
                                service.V.postDelayed(new DelayedRunnable(11, this, values), 3000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "mute":
                            try {
                                service.G = "mute";
                                MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                                if (mediaPlayer != null) {
                                    mediaPlayer.setVolume(0.0F, 0.0F);
                                }
                                ExoPlayer exoPlayer = RadioService.exoPlayer;
                                if (exoPlayer != null) {
                                    exoPlayer.setVolume(0.0F);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "stop":
                            service.G = "stop";
                            NetworkChangeReceiver.stopRadioDelayed(service.getApplicationContext());
                            break;
                        case "pause":
                            service.G = "pause";
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                        default:
                            break;
                    }
                    AppPreferences.saveAudioFocusState(service.getApplicationContext(), service.G);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT O");
                } else if (focusChange == -3 && state.equals("P")) {
                    // The flags are set before the action is read. So even a word with no effect
                    // here, such as "pause" or "stop", still marks resumption for the next gain.
                    synchronized (service.focusLock) {
                        service.resumeOnFocusGain = true;
                        service.playbackDelayed = false;
                    }
                    PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                    String action = "mute";
                    try {
                        action = store.getString("audioFocusIntermittent");
                    } catch (ItemNotFoundException e) {
                    }
                    if (!action.equals("keep")) {
                        if (action.equals("mute")) {
                            try {
                                service.G = "mute";
                                MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                                if (mediaPlayer != null) {
                                    mediaPlayer.setVolume(0.0F, 0.0F);
                                }
                                ExoPlayer exoPlayer = RadioService.exoPlayer;
                                if (exoPlayer != null) {
                                    exoPlayer.setVolume(0.0F);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        service.G = "keep";
                    }
                    AppPreferences.saveAudioFocusState(service.getApplicationContext(), service.G);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK O");
                } else if (focusChange == 1) {
                    // The flags are read without the lock and then cleared under it. A gain
                    // therefore acts after a -2 or -3 and resets the flags, while after a -1,
                    // which cleared both, a gain changes nothing.
                    if (service.playbackDelayed || service.resumeOnFocusGain) {
                        synchronized (service.focusLock) {
                            service.playbackDelayed = false;
                            service.resumeOnFocusGain = false;
                        }
                        PreferenceStore store = AppPreferences.getPreferenceStore(service.getApplicationContext());
                        String action = "";
                        try {
                            action = store.getString("audioFocusAction");
                        } catch (ItemNotFoundException e) {
                        }
                        // Same lookup and mapping as the mode-0 gain, though the switch reads
                        // service.G, which was just set to the same value.
                        service.G = action;
                        int actionCode;
                        switch (service.G) {
                            case "keep":
                                actionCode = 0;
                                break;
                            case "pause":
                                actionCode = 1;
                                break;
                            case "stop":
                                actionCode = 2;
                                break;
                            default:
                                actionCode = -1;
                                break;
                        }
                        // As in mode 0, the restart needs "pause" and a state of exactly "H".
                        if (actionCode == 1 && !state.equals("P") && state.equals("H")) {
                            NetworkChangeReceiver.startRadioPlayDefault(service.getApplicationContext());
                        }
                        // Full volume is restored only inside this flag-gated block, so after a
                        // permanent loss a gain does not undo a mute.
                        try {
                            MediaPlayer mediaPlayer = RadioService.mediaPlayer;
                            if (mediaPlayer != null) {
                                mediaPlayer.setVolume(1.0F, 1.0F);
                            }
                            ExoPlayer exoPlayer = RadioService.exoPlayer;
                            if (exoPlayer != null) {
                                exoPlayer.setVolume(1.0F);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This mode saves nothing on gain, so the stored value stays whatever the last
                    // loss saved. The message prints whether or not the flags allowed the gain
                    // step.
                    System.out.println("AUDIOFOCUS_GAIN , AUDIOFOCUS_GAIN_TRANSIENT , AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK O");
                } else {
                    // Covers codes 2 and 3, other unlisted values, and losses skipped by the state
                    // checks.
                    System.out.println("UNKNOWN AUDIOFOCUS O");
                }
                return;
            }
        }
    }
}
