/*
 * Routes caption work from one Android view group to whichever renderer matches the current
 * caption type and mode. setCaptionType, or setData when the type is 1, picks the type and builds
 * a fresh renderer for it. Styling setters, setCaptionRenderArea and clear then forward to that
 * renderer through the same switch. setData hands over the caption, and onDraw paints the chosen
 * renderer straight onto this view's canvas. Types 20 and 21 forward only in mode 0 and type 17
 * only in mode 1; types 32, 37 and 48 ignore the mode.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public class NexCaptionView extends ViewGroup {
    public static final String LOG_TAG = "NexCaptionViewer";

    /**
     * CAPTION Edge Types
     * @constant NexCaptionView#CAPTION_EDGE_ATTR_NONE                                어떠한 Edge Effect도 적용하지 않음.
     * @constant NexCaptionView#CAPTION_EDGE_ATTR_DROP_SHADOW                        아래 방향으로 그림자 Edge
     * @constant NexCaptionView#CAPTION_EDGE_ATTR_RAISED                          위 방향으로 튀어나오는 것 같도록 Edge Effect 적용
     * @constant NexCaptionView#CAPTION_EDGE_ATTR_DEPRESSED                   아래 방향으로 들어가는 것 같도록 Edge Effect 적용
     * @constant NexCaptionView#CAPTION_EDGE_ATTR_UNIFORM                     모든 방향으로 Edge Effect 적용
     *
     */

    public final int CAPTION_EDGE_ATTR_NONE = 0;
    public final int CAPTION_EDGE_ATTR_DROP_SHADOW = 1;
    public final int CAPTION_EDGE_ATTR_RAISED = 2;
    public final int CAPTION_EDGE_ATTR_DEPRESSED = 3;
    public final int CAPTION_EDGE_ATTR_UNIFORM = 4;

    /**
     * One renderer per caption family, held as plain fields rather than child views.
     * setCaptionType or setData can replace any of them with a new instance, which drops whatever
     * settings the previous instance held.
     */
    private NexCaptionRendererForTimedText m_CaptionRendererForTimedText = null;
    private NexCaptionRendererForWebVTT m_CaptionRendererForWebVTT = null;
    private NexCaptionRenderer m_CEA608Renderer = null;
    private NexEIA708CaptionView m_EIA708Renderer = null;
    /**
     * Byte-stream state for type 17. setData attaches it to m_EIA708Renderer and then fills it
     * from the caption, and it is rebuilt whenever that renderer is rebuilt.
     */
    private NexEIA708Struct m_EIA708CC = null;

    private Context m_context = null;

    private boolean isEIA708Enable = false;

    /**
     * Last caption stored by setData; while it is null, onDraw paints nothing.
     */
    private NexClosedCaption m_caption = null;
    /**
     * Timed-text box in caption coordinates, read as x, y, width and height, and scaled in
     * setCaptionRenderArea.
     */
    private int[] timedtextRegion = null;
    /**
     * Safe-area percentages for x and y, or null until setSafeArea runs. While it is non-null,
     * setCaptionRenderArea insets the render area by it.
     */
    private float[] m_safeArea = null;

    private static Canvas m_canvas = null;
    private int m_serviceNO = 0;
    private int m_dataLen = 0;

    private byte[] m_byteData = null;
    /**
     * Each NexCaptionView keeps its own caption type and mode, so it dispatches only to the
     * renderers it created.
     */
    private int m_captionType = 0;
    private int m_ccMode = 0;
    /**
     * Shared wrap-content params given to every renderer built in this class.
     */
    private ViewGroup.LayoutParams params = null;

    /**
     * This constructor builds no renderers, so a renderer exists only once setCaptionType or
     * setData creates it for the chosen type. defStyleAttr and defStyleRes are not passed to the
     * super call.
     */
    public NexCaptionView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs);

        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_context = context;
    }

    /**
     * Like the four-argument form, this creates no renderers; setCaptionType or setData must build
     * the one in use before any forwarding call reaches it.
     */
    public NexCaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_context = context;
    }

    /**
     * Builds every renderer up front with the shared params, so forwarding calls work for any type
     * even before setCaptionType. setCaptionType later swaps in a fresh instance for its own type.
     */
    public NexCaptionView(Context context) {
        super(context);
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_context = context;
        m_CEA608Renderer = new NexCaptionRenderer(context, 10, 10);
        m_EIA708Renderer = new NexEIA708CaptionView(context);
        m_EIA708CC = new NexEIA708Struct();
        m_CaptionRendererForTimedText = new NexCaptionRendererForTimedText(context);
        m_CaptionRendererForWebVTT = new NexCaptionRendererForWebVTT(context);

        m_CEA608Renderer.setLayoutParams(params);
        m_EIA708Renderer.setLayoutParams(params);
        m_CaptionRendererForTimedText.setLayoutParams(params);
        m_CaptionRendererForWebVTT.setLayoutParams(params);
    }

    /**
     * Stores the type and mode, then replaces the renderer for that type, so style settings made
     * before this call are lost; call it before the setters. Types 20 and 21 are rebuilt in any
     * mode, but type 17 only in mode 1. Type 1 and unlisted types build nothing, which leaves the
     * choice for type 1 to setData.
     */
    public void setCaptionType(int captionType, int ccMode) {
        m_captionType = captionType;
        m_ccMode = ccMode;

        if ((m_captionType == 20) || (m_captionType == 21)) {
            m_CEA608Renderer = new NexCaptionRenderer(m_context, 10, 10);
            m_CEA608Renderer.setLayoutParams(params);
        } else if (m_captionType == 17 && m_ccMode == 1) {
            Log.d(LOG_TAG, "Init 708 struct setcaption");
            m_EIA708Renderer = new NexEIA708CaptionView(m_context);
            m_EIA708CC = new NexEIA708Struct();

            m_EIA708Renderer.setLayoutParams(params);
        } else if ((m_captionType == 32) || (m_captionType == 37)) {
            m_CaptionRendererForTimedText = new NexCaptionRendererForTimedText(m_context);
            m_CaptionRendererForTimedText.setLayoutParams(params);
        } else if (m_captionType == 48) {
            m_CaptionRendererForWebVTT = new NexCaptionRendererForWebVTT(m_context);
            m_CaptionRendererForWebVTT.setLayoutParams(params);
        }
    }

    /**
     * Keeps the caller's array reference. It must hold at least four entries, because
     * setCaptionRenderArea indexes 0 to 3.
     */
    public void setTimedTextRegion(int[] region) {
        timedtextRegion = region;
    }

    /**
     * Forwards without checking type or mode, so it needs m_CEA608Renderer to exist.
     */
    public void setCEA608Mode(int mode) {
        m_CEA608Renderer.setMode(mode);
    }

    private int eia708ServiceNo = 0;
    private byte[] eia708Data = null;
    private int eia708Len = 0;

    public void setEIA708Data(int no, byte[] data, int len) {
        eia708ServiceNo = no;
        eia708Data = data;
        eia708Len = len;
    }

    /**
     * Values are percentages of half the render width and height. For types 20 and 21 in mode 0
     * they go to the 608 renderer as borders, and m_safeArea stays at zero insets. Otherwise they
     * are kept for setCaptionRenderArea. Either way m_safeArea becomes non-null.
     */
    public void setSafeArea(int m_X, int m_Y) {
        m_safeArea = new float[2];
        m_safeArea[0] = 0;
        m_safeArea[1] = 0;

        if (((m_captionType == 20) || (m_captionType == 21)) && m_ccMode == 0) {
            m_CEA608Renderer.setM_border_X(m_X);
            m_CEA608Renderer.setM_border_Y(m_Y);
        } else {
            m_safeArea[0] = m_X;
            m_safeArea[1] = m_Y;
        }
    }

    /**
     * Turns the displayed video bounds (width and height at offset pLeft, pTop) into render areas
     * for the selected renderer and the timed-text box. mWidth and mHeight only set the scale
     * divisor. It reads the values left by setCaptionType, setSafeArea and setTimedTextRegion, so
     * those calls must come first.
     */
    public void setCaptionRenderArea(int width, int height, int mWidth, int mHeight, int pLeft, int pTop) {
        float toScale = 0.f;
        int left = 0, top = 0, pVWidth = 0, pVHeight = 0;

        Log.d(LOG_TAG, "Call setCaptionRenderArea. left: " + pLeft + " / top: " + pTop);
        Log.d(LOG_TAG, "Call setCaptionRenderArea. vWidth: " + width + " / vHeight: " + height);

        // Example: width 1920, height 1080, safe area 10 and 5, offsets 0. Then left = 960 * 0.10
        // = 96 and top = 540 * 0.05 = 27.
        if (m_safeArea != null) {
            // width/2 is integer division done before the float percentage, so an odd width drops
            // the half pixel: 1921 gives 960.
            left = (int)((width/2)*(m_safeArea[0]/100))+pLeft;
            top = (int)((height/2)*(m_safeArea[1]/100))+pTop;

            Log.d(LOG_TAG, "Call setCaptionRenderArea. fixedLeft: " + left + " / fixedTop: " + top);

            // The inset is taken off both sides, so the area stays centred. With the numbers
            // above, 1920 - 2*96 = 1728 and 1080 - 2*27 = 1026.
            pVWidth = width-(2*((left-pLeft)));
            pVHeight = height-(2*((top-pTop)));

            Log.d(LOG_TAG, "Call setCaptionRenderArea. fixedvWidth: " + pVWidth + " / fixedvHeight: " + pVHeight);
        } else {
            pVWidth = width;
            pVHeight = height;

            left = pLeft;
            top = pTop;
        }

        // Divides the adjusted width by the larger of mWidth and mHeight. For 1728 over 1280x720
        // the scale is 1728/1280 = 1.35. If both are zero, float division gives Infinity or NaN
        // instead of throwing.
        if (mWidth <= mHeight) {
            toScale = pVWidth / (float)mHeight;
        } else {
            toScale = pVWidth / (float)mWidth;
        }

        Log.d(LOG_TAG, "Call setCaptionRenderArea. caption type: " + m_captionType);
        Log.d(LOG_TAG, "Call setCaptionRenderArea. caption scale: " + toScale);

        // Runs for any caption type once a region is set. Each term is scaled and truncated
        // separately. Region 10,20,100,50 at scale 1.35 with left 96 and top 27 gives left
        // 13+96=109, top 27+27=54, right 109+135=244 and bottom 54+67=121.
        if (timedtextRegion != null && m_CaptionRendererForTimedText != null) {
            Log.d(LOG_TAG, "Call setCaptionRenderArea. timedtextRegion = " + timedtextRegion);

            m_CaptionRendererForTimedText.setScaleRatio(toScale);
            Rect r = new Rect((int)(timedtextRegion[0]*toScale)+left, (int)(timedtextRegion[1]*toScale)+top, (int)(timedtextRegion[0]*toScale)+left+(int)(timedtextRegion[2]*toScale), (int)(timedtextRegion[1]*toScale)+top+(int)(timedtextRegion[3]*toScale));

            Log.d(LOG_TAG, "Call setCaptionRenderArea. caption textBox: " + r);
            m_CaptionRendererForTimedText.setTextBoxOnLayout(r);
        }

        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                // The 608 path receives the raw area, because its safe area was already passed as
                // borders in setSafeArea.
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setRenderArea(pLeft, pTop, width, height);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    Log.d(LOG_TAG, "Call setCaptionRenderArea EIA708 ");
                    m_EIA708Renderer.setDisplayArea(left, top, pVWidth, pVHeight);
                }
                break;
            // Only 37 sends video size here; type 32 falls to default and gets just the textbox
            // set above.
            case 37:
                m_CaptionRendererForTimedText.setVideoSizeInformation(pVWidth, pVHeight, mWidth, mHeight, left, top);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setVideoSizeInformation(pVWidth, pVHeight, mWidth, mHeight, left, top);
                break;
            default:
                break;
        }
    }

    /**
     * Most setters below share this switch. Type 0 and unknown types do nothing, 20 and 21 reach
     * m_CEA608Renderer only in mode 0, and 17 reaches m_EIA708Renderer only in mode 1. Types 32
     * and 37 reach the timed-text renderer and 48 the WebVTT one. A setting lands only on the
     * renderer present now.
     */
    public void setFGCaptionColor(NexClosedCaption.CaptionColor color, int alphaValue) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setFGCaptionColor(color, alphaValue);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setFGCaptionColor(color, alphaValue);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setFGCaptionColor(color, alphaValue);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setFGCaptionColor(color, alphaValue);
                break;
            default:
                break;
        }
    }

    public void setBGCaptionColor(NexClosedCaption.CaptionColor color, int alphaValue) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setBGCaptionColor(color, alphaValue);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setBGCaptionColor(color, alphaValue);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setBGCaptionColor(color, alphaValue);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setBGCaptionColor(color, alphaValue);
                break;
            default:
                break;
        }
    }

    /**
     * The 708 renderer takes only color and width, so alphaValue does not reach it.
     */
    public void setCaptionStroke(NexClosedCaption.CaptionColor color, int alphaValue, float width) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                // no stroke support for CEA-608
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setCaptionStroke(color, width);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setCaptionStroke(color, alphaValue, width);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setCaptionStroke(color, alphaValue, width);
                break;
            default:
                break;
        }
    }

    public void setCaptionWindowColor(NexClosedCaption.CaptionColor color, int alphaValue) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setWindowColor(color, alphaValue);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setCaptionWindowColor(color, alphaValue);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setCaptionWindowColor(color, alphaValue);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setCaptionWindowColor(color, alphaValue);
                break;
            default:
                break;
        }
    }

    public void setDefaultFontSize(float fontSize) {
        // no renderer applies a default font size
    }

    /**
     * The ratio is truncated to int for the 608, 708 and WebVTT renderers, so 1.5 becomes 1 and
     * 0.9 becomes 0. Only the timed-text renderer gets the float unchanged.
     */
    public void changeFontSize(float sizeAdjustRatio) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.changeTextSize((int)sizeAdjustRatio);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.changeFontSize((int)sizeAdjustRatio);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setFontSize(sizeAdjustRatio);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setTextSize((int) sizeAdjustRatio);
                break;
            default:
                break;
        }
    }

    /**
     * There is no case for 48, so WebVTT captions never receive the bold setting.
     */
    public void setBold(boolean bold) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setBold(bold);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setBold(bold);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setBold(bold);
                break;
            default:
                break;
        }
    }

    /**
     * A null color falls back to BLACK and any negative opacity to 255 before forwarding, so
     * callers may pass null or -1 to get those defaults.
     */
    public void setShadow(boolean shadow, NexClosedCaption.CaptionColor color, int opacity) {
        if (color == null) color = NexClosedCaption.CaptionColor.BLACK;
        if (opacity < 0) opacity = 255;

        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setShadowWithColor(shadow, color, opacity);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setShadowWithColor(shadow, color, opacity);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setShadowWithColor(shadow, color, opacity);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setShadowWithColor(shadow, color, opacity);
                break;
            default:
                break;
        }
    }

    /**
     * All four typefaces are forwarded as given, with no null checks in this method.
     */
    public void setFonts(Typeface defaultFont, Typeface boldFont,
                         Typeface italicFont, Typeface boldItalic) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setFonts(defaultFont, boldFont,
                            italicFont, boldItalic);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setFonts(defaultFont, boldFont,
                            italicFont, boldItalic);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setFonts(defaultFont, boldFont,
                        italicFont, boldItalic);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setFonts(defaultFont, boldFont,
                        italicFont, boldItalic);
                break;
            default:
                break;
        }
    }

    /**
     * The WebVTT renderer's method for this effect is named setRaised; the other renderers use
     * setRaise.
     */
    public void setRaise(boolean raise) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setRaise(raise);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setRaise(raise);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setRaise(raise);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setRaised(raise);
                break;
            default:
                break;
        }
    }

    public void setDepressed(boolean depressed) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setDepressed(depressed);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setDepressed(depressed);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setDepressed(depressed);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setDepressed(depressed);
                break;
            default:
                break;
        }
    }

    /**
     * Case 17 has an empty body here, so uniform edges never reach the 708 renderer.
     */
    public void setUniform(boolean uniform) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setUniform(uniform);
                }
                break;
            case 17:
                // no uniform edge support for EIA-708
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setUniform(uniform);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setUniform(uniform);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards only to the renderer selected by the current type and mode; other renderers keep
     * their edge settings.
     */
    public void resetEdgeEffect() {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.resetEdgeEffect();
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.resetEdgeEffect();
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.resetEdgeEffect();
                break;
            case 48:
                m_CaptionRendererForWebVTT.resetEdgeEffect();
                break;
            default:
                break;
        }
    }

    /**
     * Reaches only the selected renderer, so switching types later starts from that new renderer's
     * own state.
     */
    public void initCaptionStyle() {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.initCaptionStyle();
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.initCaptionStyle();
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.initCaptionStyle();
                break;
            case 48:
                m_CaptionRendererForWebVTT.initCaptionStyle();
                break;
            default:
                break;
        }
    }

    /**
     * The value is forwarded unchanged, with no range check in this class.
     */
    public void setEmbossSpecular(float specular) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setEmbossSpecular(specular);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setEmbossSpecular(specular);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setEmbossSpecular(specular);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setEmbossSpecular(specular);
                break;
            default:
                break;
        }
    }

    /**
     * Same dispatch as setEmbossSpecular; the radius passes through unchecked.
     */
    public void setEmbossBlurRadius(float radius) {
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.setEmbossBlurRadius(radius);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    m_EIA708Renderer.setEmbossBlurRadius(radius);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setEmbossBlurRadius(radius);
                break;
            case 48:
                m_CaptionRendererForWebVTT.setEmbossBlurRadius(radius);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when a renderer took the caption and 1 otherwise.
     */
    public int setData(NexClosedCaption caption) {
        // type 1: generic caption, the concrete renderer is chosen from the caption's text type
        if (m_captionType == 1) {
            Log.d(LOG_TAG, "Call setData general - caption type: " + caption.getTextType());
            // The first caption settles type 1 for good: m_captionType takes the caption's text
            // type, so later calls skip this block and reuse the renderer built here. Types 20 and
            // 21 need mode 0 and type 17 needs mode 1. Any other pairing returns 1 before the
            // caption is stored.
            if (((caption.getTextType() == 20) || (caption.getTextType() == 21)) && m_ccMode == 0) {
                m_CEA608Renderer = new NexCaptionRenderer(m_context, 10, 10);
                m_CEA608Renderer.setLayoutParams(params);
                m_captionType = caption.getTextType();
            } else if (caption.getTextType() == 17 && m_ccMode == 1) {
                Log.d(LOG_TAG, "Init 708 struct");
                m_EIA708Renderer = new NexEIA708CaptionView(m_context);
                m_EIA708CC = new NexEIA708Struct();

                m_EIA708Renderer.setLayoutParams(params);
                m_captionType = caption.getTextType();
            } else if ((caption.getTextType() == 32) || (caption.getTextType() == 37)) {
                m_CaptionRendererForTimedText = new NexCaptionRendererForTimedText(m_context);
                m_CaptionRendererForTimedText.setLayoutParams(params);
                m_captionType = caption.getTextType();
            } else if (caption.getTextType() == 48) {
                m_CaptionRendererForWebVTT = new NexCaptionRendererForWebVTT(m_context);
                m_CaptionRendererForWebVTT.setLayoutParams(params);
                m_captionType = caption.getTextType();
            } else {
                return 1;
            }
        }

        // Stored before dispatch, so onDraw runs its switch even when this method goes on to
        // return 1, for instance for type 17 in mode 0.
        m_caption = caption;

        Log.d(LOG_TAG, "Call setData. caption type: " + m_captionType);

        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    Log.d(LOG_TAG, "Call setData to 608 caption type");
                    m_CEA608Renderer.SetData(m_caption);
                    return 0;
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    Log.d(LOG_TAG, "Call setData to eia708 caption type");
                    // The struct is handed to the renderer before being filled, so both refer to
                    // the same object. The result follows whether SetSourceByteStream returned
                    // true.
                    m_EIA708Renderer.setEIA708CC(m_EIA708CC);
                    if (m_EIA708CC.SetSourceByteStream(m_caption.mCEA708ServiceNO, m_caption.mCEA708Data, m_caption.mCEA708Len)) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.setData(m_caption);
                return 0;
            case 48:
                m_CaptionRendererForWebVTT.setData(m_caption);
                return 0;
            default:
                break;
        }

        // Reached for type 0, for unknown types and for a type that does not match the mode.
        return 1;
    }

    /**
     * m_caption is not reset, so onDraw still reaches the renderer after clear.
     */
    public void clear() {
        Log.d(LOG_TAG, "Call clear. caption type: " + m_captionType);

        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    m_CEA608Renderer.makeBlankData();
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    // After emptying the 708 string it sets validate-update to true, the same call
                    // onDraw makes after each 708 draw.
                    m_EIA708Renderer.clearCaptionString();
                    m_EIA708Renderer.setValidateUpdate(true);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.clear();
                break;
            case 48:
                m_CaptionRendererForWebVTT.clear();
                break;
            default:
                break;
        }
    }

    /**
     * No renderer is ever added as a child in this class; each is painted in onDraw, so there is
     * nothing to position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(LOG_TAG, "Call dispatchDraw.");
        // Nothing is painted until setData has stored a caption.
        if (m_caption == null) return;

        Log.d(LOG_TAG, "Call dispatchDraw. caption type: " + m_captionType + " / ccMode: " + m_ccMode);
        switch (m_captionType) {
            case 0:
                break;
            case 20:
            case 21:
                if (m_ccMode == 0) {
                    Log.d(LOG_TAG, "invalidate 608 caption view");
                    m_CEA608Renderer.draw(canvas);
                }
                break;
            case 17:
                if (m_ccMode == 1) {
                    Log.d(LOG_TAG, "Call dispatchDraw-eia708");
                    // The 708 renderer draws directly on this view's canvas, and validate-update
                    // is then set to true again, as clear also does.
                    m_EIA708Renderer.draw(canvas);
                    m_EIA708Renderer.setValidateUpdate(true);
                }
                break;
            case 32:
            case 37:
                m_CaptionRendererForTimedText.draw(canvas);
                break;
            case 48:
                m_CaptionRendererForWebVTT.draw(canvas);
                break;
            default:
                break;
        }
    }
}
