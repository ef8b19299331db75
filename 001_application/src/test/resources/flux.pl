% A small kernel for the tests: states are lists of fluents.
holds(F, [F|_]).
holds(F, [_|Z]) :- holds(F, Z).

update(Z1, ThetaP, ThetaN, Z2) :- subtract(Z1, ThetaN, Z), append(ThetaP, Z, Z2).
