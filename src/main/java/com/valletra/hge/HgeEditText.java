package com.valletra.hge;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Edit text placed under the GL view. It swallows every key it receives, and on back it returns
 * focus to the GL surface.
 */
public class HgeEditText extends EditText {

	private GLSurfaceView glSurfaceView;
	
	/**
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public HgeEditText(Context context) {
		super(context);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * 
	 * <p>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public HgeEditText(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style. This
	 * constructor of View allows subclasses to use their own base style when
	 * they are inflating. For example, a Button class's constructor would call
	 * this version of the super class constructor and supply R.attr.
	 * buttonStyle for defStyle; this allows the theme's button style to modify
	 * all of the base view attributes (in particular its background) as well as
	 * the Button class's attributes.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            The default style to apply to this view. If 0, no style will
	 *            be applied (beyond what is included in the theme). This may
	 *            either be an attribute resource, whose value will be retrieved
	 *            from the current theme, or an explicit style resource.
	 */
	public HgeEditText(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
    /**
     * Must be set before the first back key reaches onKeyDown, or that key throws a
     * NullPointerException.
     */
    public void setGLSurfaceView(final GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        // On back, hand the focus back to the GL surface view
        super.onKeyDown(pKeyCode, pKeyEvent);
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
        	glSurfaceView.requestFocus();
        }

        // Always true, so no key, back included, passes on to the activity after the edit text has
        // handled it.
        return true;
    }

}
