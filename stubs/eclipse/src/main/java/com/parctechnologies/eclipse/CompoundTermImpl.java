// Stand-in for the ECLiPSe engine's Java interface: only the members this project calls. The real
// engine's jar replaces this module.
package com.parctechnologies.eclipse;

public class CompoundTermImpl implements CompoundTerm {

	private final String functor;
	private final Object[] args;

	public CompoundTermImpl(String functor, Object[] args) {
		this.functor = functor;
		this.args = args;
	}

	public CompoundTermImpl(String functor, Object arg1, Object arg2) {
		this(functor, new Object[] {arg1, arg2});
	}

	@Override
	public String functor() {
		return functor;
	}

	@Override
	public int arity() {
		return args.length;
	}

	@Override
	public Object arg(int i) {
		return args[i - 1];
	}

}
