package com.zalnevo.sandra.entities.trace;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Report of a factory visit, sent by the truck. The server reads none of its values.
 */
public interface CRUsine extends TopiaEntity {
}
