/*
 * Builds one simulation object from a parsed record: a type keyword, a name, a map of text fields,
 * and a line number used only in error messages. The colour and any sprite resource are checked
 * first. The type keyword then picks a constructor fed with the required numeric fields. After
 * that, optional saved-state fields are applied by testing the new object's runtime type, so an
 * object gets every group whose type it matches. Objects named by centre, f1, f2 and lanceur are
 * looked up by name in the given system, so they must already be findable there. Every failure
 * surfaces as an InvalidDataException with a French message, and an unrecognised type keyword
 * yields null.
 */
package app.loader;

import ai.AiShip;
import ai.BlackHole;
import ai.DeathStar;
import ai.FixedBody;
import ai.FixedBodyNoCollision;
import ai.GuidedMissile;
import ai.LaserGuide;
import ai.Missile;
import ai.OrbitingCircle;
import ai.OrbitingEllipse;
import ai.PhysicsBody;
import ai.SentinelShip;
import ai.Spaceship;
import lombok.SneakyThrows;

import java.io.InputStream;
import java.util.Map;

public class ObjectFactory {

    /**
     * Lombok's SneakyThrows lets the checked InvalidDataException, and the IOException that
     * stream.close can raise, leave the method without a throws clause, so callers get no
     * compile-time reminder to handle them.
     */
    @SneakyThrows
    public static SpaceObject create(PhysicsSystem system, String type, String name, Map<String, String> params, int numeroligne) {
        // Stays null when the type keyword matches no branch, and every later step is skipped on
        // that null.
        SpaceObject o = null;
        PaletteColor pc;
        // A missing or blank colour falls back to BLEU. A non-blank value must match an enum
        // constant name exactly, because valueOf is not given a trimmed string: " BLEU" passes the
        // blank test but makes valueOf throw, and that becomes the error below.
        if (params.get("couleur") == null || params.get("couleur").trim().equals("")) {
            pc = PaletteColor.BLEU;
        } else {
            try {
                pc = PaletteColor.valueOf(params.get("couleur"));
            } catch (IllegalArgumentException ex) {
                throw new InvalidDataException("La valeur du champ couleur de l'objet " + name + " à la ligne n°" + numeroligne + "\n"
                        + "est invalide.");
            }
        }

        // A sprite is optional. When one is given and no resource exists under /images, loading
        // stops before any object is built.
        if (params.get("sprite") != null && !params.get("sprite").trim().equals("")) {
            // This only checks that the resource exists under /images. The stream is closed
            // unread, and the sprite name is passed to the constructor unchanged.
            InputStream stream = PhysicsSystem.class.getResourceAsStream("/images/" + params.get("sprite"));
            if (stream == null) {
                throw new InvalidDataException("L'image " + params.get("sprite") + " de l'objet " + name  + " à la ligne n°" + numeroligne + "\n"
                        + "n'a pas été trouvée dans les données du logiciel.");
            }
            stream.close();
        }

        // Any field that is missing or not numeric ends up as a NullPointerException or a
        // NumberFormatException, from parsing null or malformed text. Both are reported as invalid
        // data below.
        try {
            // A null type makes this call throw NullPointerException inside the try, so it is
            // reported as an invalid field value rather than escaping raw.
            if (type.equals("fixe")) {
                o = new FixedBody(name,
                        Double.parseDouble(params.get("masse")),
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        system, params.get("sprite"), pc);
            } else if (type.equals("fixesanscollisions")) {
                o = new FixedBodyNoCollision(name,
                        Double.parseDouble(params.get("masse")),
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        system, params.get("sprite"), pc);
            } else if (type.equals("trounoir")) {
                o = new BlackHole(name,
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        system, params.get("sprite"), pc);
            } else if (type.equals("simulé") || type.equals("simule")) {
                // Both spellings, with and without the accent, select the same body, which needs
                // initial velocity in addition to mass and position.
                o = new PhysicsBody(name,
                        Double.parseDouble(params.get("masse")),
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        Double.parseDouble(params.get("vitx")),
                        Double.parseDouble(params.get("vity")),
                        system, params.get("sprite"), pc);
            } else if (type.equals("missile")) {
                // Unlike the other branches, no name, sprite or colour is passed here. The
                // launcher argument is null until the lanceur field is handled further down, and
                // the angle field is required.
                o = new Missile(Double.parseDouble(params.get("masse")),
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        Double.parseDouble(params.get("vitx")),
                        Double.parseDouble(params.get("vity")),
                        system, null, Double.parseDouble(params.get("angle")));
            } else if (type.equals("vaisseau")) {
                o = new Spaceship(name,
                        Double.parseDouble(params.get("masse")),
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        system,
                        Double.parseDouble(params.get("vitx")),
                        Double.parseDouble(params.get("vity")),
                        Double.parseDouble(params.get("pprincipal")),
                        Double.parseDouble(params.get("pretro")),
                        0d, 0d, params.get("sprite"), pc);
            } else if (type.equals("cercle")) {
                
                // The centre is resolved at build time, so a record that names a centre defined
                // later in the input fails here with the specific message. That exception passes
                // through the catch below untouched, because the catch only handles parse
                // failures.
                SpaceObject centre = system.getObjectByName(params.get("centre"));
                if (centre == null) {
                    throw new InvalidDataException("L'objet " + name  + " à la ligne n°" + numeroligne + " a pour centre un objet qui n'existe pas.\n"
                            + "Définissez-le avant cet objet.");
                }
                o = new OrbitingCircle(name,
                        Double.parseDouble(params.get("masse")),
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        system, centre,
                        Double.parseDouble(params.get("période")), params.get("sprite"), pc);
            } else if (type.equals("ellipse")) {
                
                // Both foci are looked up before either is checked, so one message covers a
                // missing first or second focus.
                SpaceObject f1 = system.getObjectByName(params.get("f1"));
                SpaceObject f2 = system.getObjectByName(params.get("f2"));
                if (f1 == null || f2 == null) {
                    throw new InvalidDataException("L'objet " + name  + " à la ligne n°" + numeroligne + " a l'un de ses objets fixe qui n'existe pas.\n"
                            + "Définissez-le avant cet objet.");
                }
                // The instanceof test guards the casts in the constructor call. A focus that
                // exists but is not a FixedBody is rejected with its own message instead of a
                // ClassCastException.
                if (!(f1 instanceof FixedBody) || !(f2 instanceof FixedBody)) {
                    throw new InvalidDataException("L'objet " + name  + " à la ligne n°" + numeroligne + " a l'un de ses objets fixe qui n'est pas de type Fixe.\n"
                            + "Corrigez cela.");
                }
                o = new OrbitingEllipse(name,
                        Double.parseDouble(params.get("masse")),
                        Double.parseDouble(params.get("posx")),
                        Double.parseDouble(params.get("posy")),
                        system,
                        (FixedBody) f1,
                        (FixedBody) f2,
                        Double.parseDouble(params.get("période")), params.get("sprite"), pc);
            } else if (type.equals("vaisseauia") || type.equals("etoiledelamort")) {
                
                switch (type) {
                    // The outer condition already limited type to these two keywords, so exactly
                    // one case runs and o is non-null afterwards unless a constructor throws.
                    case "vaisseauia" -> o = new AiShip(name,
                            Double.parseDouble(params.get("masse")),
                            Double.parseDouble(params.get("posx")),
                            Double.parseDouble(params.get("posy")),
                            system,
                            Double.parseDouble(params.get("vitx")),
                            Double.parseDouble(params.get("vity")),
                            null, params.get("sprite"), pc);
                    case "etoiledelamort" -> o = new DeathStar(name,
                            Double.parseDouble(params.get("masse")),
                            Double.parseDouble(params.get("posx")),
                            Double.parseDouble(params.get("posy")),
                            system,
                            Double.parseDouble(params.get("vitx")),
                            Double.parseDouble(params.get("vity")),
                            null);
                    default -> {
                    }
                    
                }
            } else if (type.equals("missileguide") || type.equals("laserguide") || type.equals("vaisseauiasentinelle")) {
                
                switch (type) {
                    case "missileguide" -> o = new GuidedMissile(Double.parseDouble(params.get("masse")),
                                Double.parseDouble(params.get("posx")),
                                Double.parseDouble(params.get("posy")),
                                system,
                                Double.parseDouble(params.get("vitx")),
                                Double.parseDouble(params.get("vity")));
                    case "laserguide" -> o = new LaserGuide(Double.parseDouble(params.get("masse")),
                                Double.parseDouble(params.get("posx")),
                                Double.parseDouble(params.get("posy")),
                                system,
                                Double.parseDouble(params.get("vitx")),
                                Double.parseDouble(params.get("vity")));
                    case "vaisseauiasentinelle" -> o = new SentinelShip(Double.parseDouble(params.get("masse")),
                               Double.parseDouble(params.get("posx")),
                               Double.parseDouble(params.get("posy")),
                               system,
                               Double.parseDouble(params.get("vitx")),
                               Double.parseDouble(params.get("vity")));
                    default -> {
                    }
                    
                }
            }
            // The optional fields below are applied in a fixed order to the object just built. A
            // present key with empty or malformed text, for example "rotation3d" mapped to "",
            // throws NumberFormatException and becomes the generic invalid-value error.
            if (o != null) {
                if (params.containsKey("rotation3d")) {
                    o.setHeading(Double.parseDouble(params.get("rotation3d")));
                }
                // This is checked the same way as sprite, but only once an object exists, and it
                // is then passed to a setter instead of a constructor.
                if (params.get("sprite2d") != null && !params.get("sprite2d").trim().equals("")) {
                    InputStream stream = PhysicsSystem.class.getResourceAsStream("/images/" + params.get("sprite2d"));
                    if (stream == null) {
                        throw new InvalidDataException("L'image " + params.get("sprite2d") + " de l'objet " + name  + " à la ligne n°" + numeroligne + "\n"
                                + "n'a pas été trouvée dans les données du logiciel.");
                    }
                    stream.close();
                    o.setSprite2d(params.get("sprite2d"));
                }
                // Target and missile references are stored as text ids here and not resolved, so
                // unlike centre and foci this method does not require those objects to exist yet.
                if (type.equals("vaisseauia") || type.equals("etoiledelamort") || type.equals("missileguide") || type.equals("laserguide") || type.equals("vaisseauiasentinelle")) {
                    
                    if (params.containsKey("cible")) {
                        ((AiShip) o).setTargetId(params.get("cible"));
                    }
                    if (params.containsKey("cibleinitiale")) {
                        ((AiShip) o).setInitialTargetId(params.get("cibleinitiale"));
                    }
                    if (params.containsKey("lastmissile")) {
                        ((AiShip) o).setLastMissileId(params.get("lastmissile"));
                    }
                    if (params.containsKey("lastmissileguide")) {
                        ((AiShip) o).setLastMissileGuideId(params.get("lastmissileguide"));
                    }
                }
                // Each acceleration, initial velocity and angle value is applied only if its key
                // is present; absent keys leave the constructor's values.
                if (o instanceof PhysicsBody) {
                    if (params.containsKey("accx")) {
                        ((PhysicsBody) o).setAccX(Double.parseDouble(params.get("accx")));
                    }
                    if (params.containsKey("accy")) {
                        ((PhysicsBody) o).setAccY(Double.parseDouble(params.get("accy")));
                    }
                    if (params.containsKey("acctotalex")) {
                        ((PhysicsBody) o).setTotalAccX(Double.parseDouble(params.get("acctotalex")));
                    }
                    if (params.containsKey("acctotaley")) {
                        ((PhysicsBody) o).setTotalAccY(Double.parseDouble(params.get("acctotaley")));
                    }
                    if (params.containsKey("initialvitx")) {
                        ((PhysicsBody) o).setInitialVitX(Double.parseDouble(params.get("initialvitx")));
                    }
                    if (params.containsKey("initialvity")) {
                        ((PhysicsBody) o).setInitialVitY(Double.parseDouble(params.get("initialvity")));
                    }
                    if (params.containsKey("angle")) {
                        ((PhysicsBody) o).setAngle(Double.parseDouble(params.get("angle")));
                    }
                }
                if (o instanceof Spaceship) {
                    if (params.containsKey("pdroit")) {
                        ((Spaceship) o).setThrustRight(Double.parseDouble(params.get("pdroit")));
                    }
                    if (params.containsKey("pgauche")) {
                        ((Spaceship) o).setThrustLeft(Double.parseDouble(params.get("pgauche")));
                    }
                    if (params.containsKey("carburant")) {
                        ((Spaceship) o).setFuel(Double.parseDouble(params.get("carburant")));
                    }
                    // Only "true" in any letter case sets the flag. Any other value is ignored
                    // rather than rejected, and the same rule holds for ralentir, dejaralenti,
                    // detruit, destroyedanimationend and activer3d below.
                    if (params.containsKey("firstcontrol")) {
                        if (params.get("firstcontrol").toLowerCase().equals("true")) {
                            ((Spaceship) o).setFirstControl(true);
                        }
                    }
                }
                // This runs after the Spaceship block, so for an object matching both types, its
                // main and retro thrust are set after the right, left and fuel values.
                if (o instanceof AiShip) {
                    if (params.containsKey("pprincipal")) {
                        ((AiShip) o).setThrustMain(Double.parseDouble(params.get("pprincipal")));
                    }
                    if (params.containsKey("pretro")) {
                        ((AiShip) o).setThrustRetro(Double.parseDouble(params.get("pretro")));
                    }
                    if (params.containsKey("tempsecoule")) {
                        ((AiShip) o).setAccumulatedTime(Double.parseDouble(params.get("tempsecoule")));
                    }
                    if (params.containsKey("ralentir")) {
                        if (params.get("ralentir").toLowerCase().equals("true")) {
                            ((AiShip) o).setSlowing(true);
                        }
                    }
                    if (params.containsKey("dejaralenti")) {
                        if (params.get("dejaralenti").toLowerCase().equals("true")) {
                            ((AiShip) o).setAlreadySlowed(true);
                        }
                    }
                }
                // Here vitx and vity are read unconditionally, so every Spaceship record must
                // carry them. A missing one makes parseDouble(null) throw NullPointerException,
                // reported as an invalid value.
                if (o instanceof Spaceship) {
                    // The thrust setters above recompute the velocity from the thrust, so the
                    // velocity read from the file is set again.
                    ((Spaceship) o).setVitX(Double.parseDouble(params.get("vitx")));
                    ((Spaceship) o).setVitY(Double.parseDouble(params.get("vity")));
                }
                // These two angles restore a saved position on the ellipse; without them the
                // object keeps whatever the constructor derived from its position and foci.
                if (o instanceof OrbitingEllipse) {
                    if (params.containsKey("angleverscentre")) {
                        ((OrbitingEllipse) o).setAngleToCentre(Double.parseDouble(params.get("angleverscentre")));
                    }
                    if (params.containsKey("centreversrepere")) {
                        ((OrbitingEllipse) o).setCentreToFrame(Double.parseDouble(params.get("centreversrepere")));
                    }
                }
                // The hit points are parsed as an integer, so a decimal text such as "3.0" throws
                // NumberFormatException and is reported as invalid.
                if (o instanceof DeathStar) {
                    if (params.containsKey("vie")) {
                        ((DeathStar) o).setHitPoints(Integer.parseInt(params.get("vie")));
                    }
                }
                // A launcher name that matches no object passes the check and sets the launcher to
                // null. Only an object that exists and is not a Spaceship is rejected.
                if (o instanceof Missile) {
                    if (params.containsKey("lanceur")) {
                        SpaceObject lanceur = system.getObjectByName(params.get("lanceur"));
                        if (o != null && lanceur != null && !(lanceur instanceof Spaceship)) {
                            throw new InvalidDataException("L'objet " + name  + " à la ligne n°" + numeroligne + " a pour lanceur un objet qui n'existe pas\n"
                                    + "ou qui n'est pas de type Vaisseau.\n"
                                    + "Corrigez cela.");
                        }
                        if (o != null) {
                            ((Missile) o).setLauncher((Spaceship) lanceur);
                        }
                    }
                }
                // Destruction is restored only for the value "true". The timing fields are parsed
                // as long and read only in that case, so they are ignored on objects that are not
                // destroyed.
                if (params.containsKey("detruit")) {
                    if (params.get("detruit").toLowerCase().equals("true")) {
                        // destroy runs first, so the saved timing and explosion values below
                        // apply on top of whatever state it sets.
                        o.destroy();
                        if (params.containsKey("timedestroyed")) {
                            o.setDestroyTime(Long.parseLong(params.get("timedestroyed")));
                        }
                        if (params.containsKey("currenttimedestroyedanimation")) {
                            o.setElapsedTime(Long.parseLong(params.get("currenttimedestroyedanimation")));
                        }
                        if (params.containsKey("destroyedanimationend")) {
                            if (params.get("destroyedanimationend").toLowerCase().equals("true")) {
                                // The flag is set only for the value "true". Otherwise the
                                // object keeps whatever flag destroy left it with.
                                o.setExplosionEnded(true);
                            }
                        }
                    }
                }
                // Applied last and only switched on; a value other than "true" leaves 3D at its
                // default.
                if (params.containsKey("activer3d")) {
                    if (params.get("activer3d").toLowerCase().equals("true")) {
                        o.setEnable3d(true);
                    }
                }
            }
        } catch (NumberFormatException | NullPointerException ex) {
            // Only parse failures and null dereferences are caught. InvalidDataException thrown in
            // the block above reaches the caller with its own, more specific message.
            throw new InvalidDataException("L'objet " + name  + " à la ligne n°" + numeroligne + " a un champ ayant\n"
                    + "une valeur invalide.");
        }
        // May return null for an unknown type keyword, so callers must handle a null result.
        return o;
    }
}
