package com.zalnevo.sandra.services;

/**
 * Service of the IBU injection; it declares nothing yet.
 */
public interface InjectorIBU {
}
