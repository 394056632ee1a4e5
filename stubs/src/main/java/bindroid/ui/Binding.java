// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import bindroid.BindingMode;
import bindroid.ValueConverter;
import bindroid.trackable.Trackable;
import bindroid.utils.Property;

/**
 * Links a source property (getX/isX and setX found by name) to a view property. The view is
 * refreshed whenever a Trackable read by the last getter call changes; TWO_WAY bindings also
 * write view changes back through the setter.
 */
final class Binding implements Runnable {
    private static final String TAG = "bindroid";
    private static Handler main;

    private final Property<Object> target;
    private final Object source;
    private final Method getter;
    private final Method setter;
    private final ValueConverter converter;
    private Set<Trackable> dependencias = Collections.emptySet();
    private boolean atualizandoView;
    private boolean gravandoFonte;

    @SuppressWarnings("unchecked")
    Binding(Property<?> target, Object source, String sourceProperty, BindingMode mode, ValueConverter converter) {
        this.target = (Property<Object>) target;
        this.source = source;
        this.converter = converter;
        this.getter = getter(source.getClass(), sourceProperty);
        if (getter == null)
            throw new IllegalArgumentException("Propriedade " + sourceProperty + " sem getter em " + source.getClass().getName());
        this.setter = mode == BindingMode.TWO_WAY ? setter(source.getClass(), sourceProperty, getter.getReturnType()) : null;
        if (mode == BindingMode.TWO_WAY && setter == null)
            throw new IllegalArgumentException("Propriedade " + sourceProperty + " sem setter em " + source.getClass().getName());
    }

    void iniciar() {
        atualizarView();
        if (setter != null) target.setOnChange(this::gravarFonte);
    }

    /** A Trackable read by the getter changed. */
    @Override
    public void run() {
        if (gravandoFonte) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            atualizarView();
        } else {
            synchronized (Binding.class) {
                if (main == null) main = new Handler(Looper.getMainLooper());
            }
            main.post(this::atualizarView);
        }
    }

    private void atualizarView() {
        final Object[] valor = new Object[1];
        final Throwable[] erro = new Throwable[1];
        Set<Trackable> lidos = Trackable.collect(() -> {
            try {
                valor[0] = getter.invoke(source);
            } catch (InvocationTargetException e) {
                erro[0] = e.getCause();
            } catch (IllegalAccessException e) {
                erro[0] = e;
            }
        });
        for (Trackable t : dependencias) if (!lidos.contains(t)) t.removeTracker(this);
        for (Trackable t : lidos) t.addTracker(this);
        dependencias = lidos;
        if (erro[0] != null) {
            Log.e(TAG, "Erro lendo " + getter.getName(), erro[0]);
            return;
        }
        Class<?> tipo = target.getPropertyType();
        Object novo = converter != null ? converter.convertToTarget(valor[0], tipo) : paraView(valor[0], tipo);
        if (igual(novo, target.getValue())) return;
        atualizandoView = true;
        try {
            target.setValue(novo);
        } finally {
            atualizandoView = false;
        }
    }

    private void gravarFonte() {
        if (atualizandoView) return;
        Class<?> tipo = setter.getParameterTypes()[0];
        Object valor = target.getValue();
        valor = converter != null ? converter.convertToSource(valor, tipo) : paraFonte(valor, tipo);
        gravandoFonte = true;
        try {
            setter.invoke(source, valor);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Erro gravando " + setter.getName() + "(" + valor + ")", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            gravandoFonte = false;
        }
    }

    private static boolean igual(Object a, Object b) {
        if (a instanceof CharSequence && b instanceof CharSequence) return a.toString().equals(b.toString());
        return a == null ? b == null : a.equals(b);
    }

    static Object paraView(Object valor, Class<?> tipo) {
        if (tipo.isAssignableFrom(String.class)) return valor == null ? "" : valor.toString();
        if (tipo == Integer.class && valor instanceof Enum) return ((Enum<?>) valor).ordinal();
        return paraNumero(valor, tipo);
    }

    static Object paraFonte(Object valor, Class<?> tipo) {
        if (valor == null) return tipo.isPrimitive() ? Array.get(Array.newInstance(tipo, 1), 0) : null;
        if (tipo.isEnum() && valor instanceof Integer) {
            Object[] constantes = tipo.getEnumConstants();
            int i = (Integer) valor;
            return i >= 0 && i < constantes.length ? constantes[i] : null;
        }
        if (tipo == String.class) return valor.toString();
        return paraNumero(valor, tipo);
    }

    private static Object paraNumero(Object valor, Class<?> tipo) {
        if (!(valor instanceof Number)) return valor;
        Number n = (Number) valor;
        if (tipo == Integer.class || tipo == int.class) return n.intValue();
        if (tipo == Float.class || tipo == float.class) return n.floatValue();
        if (tipo == Double.class || tipo == double.class) return n.doubleValue();
        if (tipo == Long.class || tipo == long.class) return n.longValue();
        return valor;
    }

    private static String capitalizar(String nome) {
        return Character.toUpperCase(nome.charAt(0)) + nome.substring(1);
    }

    /** Zero-argument getX()/isX(), searched from the class up (non-public ones too). */
    static Method getter(Class<?> classe, String propriedade) {
        String nome = capitalizar(propriedade);
        for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterTypes().length == 0 && !m.isBridge() && m.getReturnType() != void.class
                        && (m.getName().equals("get" + nome) || m.getName().equals("is" + nome))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    /** One-argument setX(..), preferring the one whose parameter matches the getter type (boxing ignored). */
    static Method setter(Class<?> classe, String propriedade, Class<?> tipoPreferido) {
        String nome = "set" + capitalizar(propriedade);
        Method achado = null;
        for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterTypes().length != 1 || m.isBridge() || !m.getName().equals(nome)) continue;
                if (achado == null) achado = m;
                if (caixa(m.getParameterTypes()[0]) == caixa(tipoPreferido)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        if (achado != null) achado.setAccessible(true);
        return achado;
    }

    private static Class<?> caixa(Class<?> tipo) {
        if (!tipo.isPrimitive()) return tipo;
        return Array.get(Array.newInstance(tipo, 1), 0).getClass();
    }
}
