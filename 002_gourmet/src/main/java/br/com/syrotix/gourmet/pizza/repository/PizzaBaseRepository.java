/*
 * Holds the pizza and a list of items that each subclass loads once, in onLoadAll, during
 * construction. getAll returns copies, so callers cannot change the cached list.
 */
package br.com.syrotix.gourmet.pizza.repository;

import br.com.syrotix.gourmet.pizza.model.Pizza;

import java.util.ArrayList;
import java.util.List;

public abstract class PizzaBaseRepository<T> {

    protected final Pizza mPizza;
    private final List<T> mAllItems = new ArrayList<>();

    public PizzaBaseRepository(Pizza pizza) {
        mPizza = pizza;
        // This runs before subclass field initializers, so onLoadAll may use mPizza but not the
        // subclass's own instance fields.
        mAllItems.addAll(onLoadAll());
    }

    public List<T> getAll() {
        return new ArrayList<>(mAllItems);
    }

    public Pizza getPizza() {
        return mPizza;
    }

    public abstract List<T> onLoadAll();
}
