// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import bindroid.utils.Property;

/** A view property found by name ("Text" -> setText/getText, "Adapter" -> setAdapter); ONE_WAY only. */
final class ViewProperty extends Property<Object> {
    private final View view;
    private final Method getter;
    private final Method setter;

    ViewProperty(View view, String nome) {
        this(view, nome, setterDaView(view, nome));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ViewProperty(View view, String nome, Method setter) {
        super((Class) setter.getParameterTypes()[0]);
        this.view = view;
        this.setter = setter;
        this.getter = Binding.getter(view.getClass(), nome);
    }

    /** One-argument public setter; a text-accepting one wins over the others (setText(CharSequence) over setText(int)). */
    private static Method setterDaView(View view, String nome) {
        Method achado = null;
        for (Method m : view.getClass().getMethods()) {
            if (!m.getName().equals("set" + nome) || m.getParameterTypes().length != 1 || m.isBridge()) continue;
            Class<?> tipo = m.getParameterTypes()[0];
            if (tipo.isPrimitive()) continue;
            if (tipo.isAssignableFrom(String.class)) return m;
            if (achado == null) achado = m;
        }
        if (achado == null)
            throw new IllegalArgumentException("Propriedade " + nome + " sem setter em " + view.getClass().getName());
        return achado;
    }

    @Override
    public Object getValue() {
        return getter == null ? null : invocar(getter);
    }

    @Override
    public void setValue(Object value) {
        invocar(setter, value);
    }

    private Object invocar(Method m, Object... args) {
        try {
            return m.invoke(view, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void observe() {
        throw new UnsupportedOperationException("Propriedade de view por nome aceita apenas ONE_WAY");
    }
}
