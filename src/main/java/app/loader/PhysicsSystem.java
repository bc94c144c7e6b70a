package app.loader;

import ai.AiShip;
import ai.GuidedMissile;
import ai.LaserGuide;
import ai.Missile;
import ai.Satellite;
import ai.Spaceship;
import physics.integrator.EulerExplicit;
import physics.integrator.EulerImplicit;
import physics.integrator.RungeKutta4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class PhysicsSystem extends Observable
{
    protected double 				gravity;
    protected double 				timeStep;
    protected double 				accelerationFactor;
    protected double 				radius;
    protected List<SpaceObject> 	objects = new ArrayList<SpaceObject>();
    protected List<Objective> 		goals = new ArrayList<Objective>();
    protected File 					file;
    protected InputStream 			inputStream;
    protected Timer 				timer;
    protected long 					timerPeriod;
    protected double 				precTime = 0;			// temps réel écoulé entre les deux dernières mises à jour
    protected double 				elapsedTime = 0; 		// temps réel écoulé
    protected double 				simulatedTime = 0; 		// temps accéléré écoulé
    protected boolean 				running = false;
    private Thread					thread;
    protected boolean 				stopped = false; 		// true si le système a été arrêté
    protected SpaceObject			pendingObject;			// objet à ajouter lors du prochain step() du système (contourne le problème de ConcurrentModificationException, car
    														// cet objet serait ajouté à la liste des objets à un moment différent de l'itération dans step())
    protected Updatable 			solver = new EulerImplicit();
    protected double[] 				camera = null;
    protected boolean 				fullscreen = false;
    protected boolean 				maximized = false;
    protected boolean               disableTraces = false;
    protected boolean               disableTracesPrecalc = false;
	protected boolean               showReferenceFrame = false;
	protected boolean 				disableCollisions = false;
	protected boolean				unlimitedFuel = false;
	protected double[] 				windowSize = null;
	protected double[] 				windowPosition = null;
	protected String				selectedObject = "";
    
    public PhysicsSystem(double g, double dt, double fa, double r, List<SpaceObject> objs, File in, InputStream is)
    {
        gravity = g;
        timeStep = dt;
        accelerationFactor = fa;
        radius = r;
        if(objs != null)
            objects = objs;
        file = in;
        inputStream = is;
        // durée entre deux step() dans la boucle du Timer (la durée doit être au minimum égale à 1 ms)
        timerPeriod = (long)(getTimeStep() / (getAccelerationFactor() / 250)) <= 0 ? 1 : (long)(getTimeStep() / (getAccelerationFactor() / 250));
        // remettre à 1 les compteurs de noms
		Satellite.laserIonCount = 1;
		LaserGuide.laserCount = 1;
		Missile.missileCount = 1;
		GuidedMissile.missileCount = 1;
		AiShip.instanceCount = 1;

    }
    
    public PhysicsSystem(InputStream is)
    {
    	this(0, 0, 0, 0, null, null, is);
    }
    
    public PhysicsSystem(File in)
    {
    	this(0, 0, 0, 0, null, in, null);
    }

    /**
     * Reads the PARAMS line as space-separated key=value tokens. Keys are case-insensitive, so
     * "G=" satisfies the required "g". Solver and boolean flags are read first. Any other key must
     * have a numeric value, or an InvalidDataException is thrown, even if the key is then ignored
     * by the switch.
     */
    private void parseParams(String line) throws InvalidDataException
    {
    	String[] params = line.split(" "); // tableau de chaque paramètre de la ligne
        
        String[] requiredFields = {"g", "dt", "fa", "rayon"}; // tableau des paramètres requis séparément de ceux optionnels
        List<String> usedFields = new ArrayList<String>(); // tableau des champs entrés
        
        // Index 0 is the line's leading word, which is not a key=value pair.
        for(int i = 1; i < params.length; i++) // on commence à 1 pour ne pas prendre le mot "PARAMS"
        {
        	String[] keyPairs = params[i].split("="); // on sépare le nom du champ et la valeur
        	try
        	{
        		if (keyPairs[0].toLowerCase().equals("solveur"))
        			setSolver(keyPairs[1]);
        		else if (keyPairs[0].toLowerCase().equals("fullscreen"))
        		{
        			// Only a value of "true" (any case) sets the flag. Any other value leaves the
        			// default false and is not an error.
        			if (keyPairs[1].toLowerCase().equals("true"))
        				fullscreen = true;
        		}
        		else if (keyPairs[0].toLowerCase().equals("desactivertraces"))
        		{
        			if(keyPairs[1].toLowerCase().equals("true"))
        				disableTraces = true;
        		}
        		else if (keyPairs[0].toLowerCase().equals("desactivertracesprecalcul"))
        		{
        			if(keyPairs[1].toLowerCase().equals("true"))
        				disableTracesPrecalc = true;
        		}
        		else if (keyPairs[0].toLowerCase().equals("maximized"))
        		{
        			if (keyPairs[1].toLowerCase().equals("true"))
        				maximized = true;
        		}
        		else if (keyPairs[0].toLowerCase().equals("activerrepere"))
        		{
        			if (keyPairs[1].toLowerCase().equals("true"))
        				showReferenceFrame = true;
        		}
				else if (keyPairs[0].toLowerCase().equals("objetselectionne"))
					selectedObject = keyPairs[1];
				else if (keyPairs[0].toLowerCase().equals("desactivercollisions"))
				{
					if (keyPairs[1].toLowerCase().equals("true"))
						this.disableCollisions();
				}
				else if (keyPairs[0].toLowerCase().equals("carburantillimite"))
				{
					if (keyPairs[1].toLowerCase().equals("true"))
						this.setUnlimitedFuel(true);
				}
				else
				{
            		// Parsed before the switch, so an unknown key with a non-numeric value still
            		// fails here.
            		double value = Double.parseDouble(keyPairs[1]);
            		switch(keyPairs[0].toLowerCase())
            		{
            			case "g": gravity = value; break;
            			case "dt": timeStep = value; break;
            			case "fa": accelerationFactor = value; break;
            			case "rayon": radius = value; break;
            			case "tempsecoule": elapsedTime = value; break;
            			case "tempssimule": simulatedTime = value; break;
            			case "prectime": precTime = value; break;
            			case "zoom":
            				// The camera array is created on the first camera key, with a default
            				// zoom of 0.75 and an origin of 0,0. The other two slots keep these
            				// defaults if they are absent.
            				if (camera == null)
            					camera = new double[]{0.75, 0, 0};
            				camera[0] = value;
            				break;
            			case "camerax":
            				if (camera == null)
            					camera = new double[]{0.75, 0, 0};
            				camera[1] = value;
            				break;
            			case "cameray":
            				if (camera == null)
								camera = new double[]{0.75, 0, 0};
            				camera[2] = value;
            				break;
						case "fenetrelongueur":
							if (windowSize == null)
								windowSize = new double[]{0, 0};
							windowSize[0] = value;
							break;
						case "fenetrelargeur":
							if (windowSize == null)
								windowSize = new double[]{0, 0};
							windowSize[1] = value;
							break;
						case "fenetrex":
							if (windowPosition == null)
								windowPosition = new double[]{0, 0};
							windowPosition[0] = value;
							break;
						case "fenetrey":
							if (windowPosition == null)
								windowPosition = new double[]{0, 0};
							windowPosition[1] = value;
							break;
            		}                		
 				}
        		// Every key is recorded, including optional and unknown ones. Only the four
        		// required keys are checked below.
        		usedFields.add(keyPairs[0].toLowerCase());
        	}
        	catch(NumberFormatException | ArrayIndexOutOfBoundsException nfe)
        	{
        		throw new InvalidDataException("Valeur invalide pour le champ " + keyPairs[0].toLowerCase() + " dans les paramètres\ndu système.");
        	}
        }
        
        int missingCount = 0; // nombre de champs manquants parmi les champs requis
        String errMessage = ""; // message d'erreur des champs manquants
        for (int i = 0; i < requiredFields.length; i++)
        	if(!usedFields.contains(requiredFields[i]))
        	{
        		missingCount++;
        		errMessage += requiredFields[i] + ", "; // on récupère la liste des champs manquants pour le message d'erreur
        	}
        
        // on fait apparaître toutes les erreurs possibles
        if (missingCount == 1)
        	errMessage = "Le champ requis suivant est manquant pour\nles paramètres du système : " + errMessage.substring(0, errMessage.length()-2) + ".";
    	else if (missingCount > 1)
    		errMessage = "Les champs requis suivants sont manquants\npour les paramètres du système : " + errMessage.substring(0, errMessage.length()-2) + ".";
    	
    	// All missing required fields are reported together, in one message, rather than one at a
    	// time.
    	if(missingCount > 0)
        	throw new InvalidDataException(errMessage);
    }
    
    /**
     * Parses one object or objective line: "Name: type key=value ...". The first token minus its
     * last character is the name, so "Terre:" gives "Terre". The name must be non-blank, must not
     * be "vue libre", and must not match an object already in the list. Objective names are only
     * checked against objects.
     */
    public void parseObjectLine(String line, int lineNumber) throws InvalidDataException
    {
    	
    			String[] params = line.split(" "); // tableau de chaque paramètre de la ligne
                
                // on vérifie que l'objet possède au moins un nom et un type
                if(!(params.length > 1) || !(params[0].length() > 1))
                	throw new InvalidDataException("L'objet à la ligne n°" + lineNumber + " n'a pas de nom et/ou de type.");
            
                // Drops the last character of the first token, whatever that character is.
                String name = params[0].substring(0, params[0].length() - 1);
                String type = params[1].toLowerCase();
                
                // on vérifie que l'objet possède un type parmi ceux possibles
                if (!type.equals("fixe") && !type.equals("fixesanscollisions") && !type.equals("trounoir") && !type.equals("simulé") && !type.equals("simule") && !type.equals("vaisseau") && !type.equals("vaisseauia") && !type.equals("missile") && !type.equals("etoiledelamort") && !type.equals("cercle") && !type.equals("ellipse") && !type.equals("missileguide") && !type.equals("laserguide")
	            && 	!type.equals("vaisseauiasentinelle") && !type.equals("objectifdetruire") && !type.equals("objectifatteindre") && !type.equals("objectifsurvivre") && !type.equals("objectiforbite") && !type.equals("objectifescape"))
                	throw new InvalidDataException("L'objet à la ligne n°" + lineNumber + " a un type invalide.");
                
                // on vérifie enfin que l'objet possède un nom valide (ie qu'une autre instance du même
                // nom n'a pas déjà été créée)
                if (name.trim().equals(""))
                	throw new InvalidDataException("L'objet à la ligne n°" + lineNumber + " n'a pas de nom.");
                else if (name.toLowerCase().equals("vue libre"))
					throw new InvalidDataException("L'objet à la ligne n°" + lineNumber + " a un nom interdit (" + name + ").");
				else if (getObjectByName(name) != null)
					throw new InvalidDataException("L'objet à la ligne n°" + lineNumber + " a un nom déjà attribué à un autre objet.");
                
				// les champs requis diffèrent selon le type de l'objet à créer
                String[] fields = {"masse"}; // initialisation par défaut
                // Required keys depend on the type and must be written in lowercase form.
                // "période" keeps its accent, so a key without the accent does not satisfy it.
                if (type.equals("fixe") || type.equals("fixesanscollisions"))
                	fields = new String[]{"masse", "posx", "posy"};
                else if (type.equals("trounoir"))
                	fields = new String[]{"posx", "posy"};
                else if (type.equals("simulé") || type.equals("simule"))
                	fields = new String[]{"masse", "posx", "posy", "vitx", "vity"};
                else if (type.equals("vaisseau"))
                	fields = new String[]{"masse", "posx", "posy", "vitx", "vity", "pprincipal", "pretro"};
                else if (type.equals("missile"))
                	fields = new String[]{"masse", "posx", "posy", "vitx", "vity", "angle"};
				else if (type.equals("cercle"))
					fields = new String[]{"masse", "posx", "posy", "centre", "période"};
				else if (type.equals("ellipse"))
					fields = new String[]{"masse", "posx", "posy", "f1", "f2", "période"};
				else if (type.equals("vaisseauia") || type.equals("etoiledelamort"))
					fields = new String[]{"masse", "posx", "posy", "vitx", "vity"};
				else if (type.equals("missileguide") || type.equals("laserguide") || type.equals("vaisseauiasentinelle"))
					fields = new String[]{"masse", "posx", "posy", "vitx", "vity"};
				else if (type.equals("objectifdetruire"))
					fields = new String[]{"objet", "tlimite"};
				else if (type.equals("objectifsurvivre"))
					fields = new String[]{"tlimite"};
				else if (type.equals("objectifatteindre"))
					fields = new String[]{"objet"};
				else if (type.equals("objectiforbite"))
					fields = new String[]{"objet", "tlimite", "distmin", "distmax"};
				else if (type.equals("objectifescape"))
					fields = new String[]{"objet", "tlimite", "distance"};
                
                Map<String, String> mapParams = new HashMap<String, String>(); // les paramètres seront stockés dans une hashmap pour une meilleure utilisation
                for(int i = 2; i < params.length; i++)
                {
                	// Tokens without exactly one "=" are dropped silently. A later duplicate key
                	// overwrites an earlier one.
                	String[] keyPairs = params[i].split("=");
            		if (keyPairs.length == 2)
            			mapParams.put(keyPairs[0].toLowerCase(), keyPairs[1]);
                }
                
                int missingCount = 0; // nombre de champs manquants parmi les champs requis
                String errMessage = ""; // message d'erreur des champs manquants
                for (int i = 0; i < fields.length; i++)
                	if(!mapParams.containsKey(fields[i]))
                	{
                		missingCount++;
                		errMessage += fields[i] + ", "; // on récupère la liste des champs manquants pour le message d'erreur
                	}
                
                // on fait apparaître toutes les erreurs possibles
                if (missingCount == 1)
                	errMessage = "Le champ requis suivant est manquant pour\nl'objet " + name + " à la ligne n°" + lineNumber + " : " + errMessage.substring(0, errMessage.length()-2);
            	else if (missingCount > 1)
            		errMessage = "Les champs requis suivants sont manquants pour\nl'objet " + name + " à la ligne n°" + lineNumber + " : " + errMessage.substring(0, errMessage.length()-2);
            	
            	// All missing required fields are reported together.
            	if(missingCount > 0)
                	throw new InvalidDataException(errMessage);

                // on crée l'objectif ou un objet selon le type demandé
				if(type.equals("objectifdetruire") || type.equals("objectifatteindre") || type.equals("objectifsurvivre") || type.equals("objectiforbite")|| type.equals("objectifescape"))
					goals.add(ObjectiveFactory.createObjective(this, type, name, mapParams, lineNumber));
				else
				{
					// A null result from the factory adds nothing and raises no error.
					SpaceObject ret = ObjectFactory.create(this, type, name, mapParams, lineNumber);
					if(ret != null)
						objects.add(ret);
				}
				
    }
    
    /**
     * Parcourt les lignes du fichier .astro ou du flux InputStream pour
     * remplir la liste des objets du système.
     * 
     * @throws InvalidDataException si une ou plusieurs données sont invalides
     * @throws IOException si le fichier ou le flux ne peut pas être lu
     */
    public void loadFile() throws InvalidDataException, IOException
    {
    	BufferedReader reader;
		
		if(file != null) // on a une variable file (la méthode a été appelée à partir d'un fichier)
		{
			// on vérifie que le fichier est un fichier valide (.astro par défaut)
			int index = file.getName().lastIndexOf(".");
			if(index != -1 && index != 0 && !file.getName().substring(index+1).equals("astro"))
				throw new InvalidDataException("Ce fichier ne semble pas être un fichier .astro");
			
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
		}
		else if(inputStream != null) // on a une variable inputStream
			reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
		else // il n'y a rien à lire : la méthode est appelée d'une manière inappropriée
			throw new InvalidDataException("Aucun fichier n'a été passé en paramètre.");
		
		String line = "";
		// Counts non-comment, non-blank lines, so the PARAMS line must be the first of these.
		int paramLine = 0; // compteur pour s'assurer qu'un seul paramètre général est indiqué
		// Counts every line, including blank and comment lines, so that line numbers in error
		// messages match the file (shown as currentLine+1, 1-based).
		int currentLine = 0; // ligne à laquelle le système en est dans le fichier
		boolean paramsSet = false;
		
		// The object list is cleared before reading, so loading twice does not duplicate objects.
		// The goals list is not cleared here.
		objects.clear();
		
		// The reader is closed whether loading succeeds or throws.
		try
		{
			while((line = reader.readLine()) != null)
	        {
				// on ignore les lignes commentées
	        	if(line.trim().length() > 0 && line.trim().charAt(0) != '#')
	        	{
	        		// A line is treated as PARAMS by its "par" prefix only while no PARAMS line has
	        		// been read. After that, such a line is parsed as an object line.
	        		if(paramsSet == false && line.split(" ")[0].toLowerCase().startsWith("par"))
	        		{
	        			if(paramLine == 0) // la ligne contenant les paramètres généraux est la première
	                		parseParams(line);
	                	else // les paramètres généraux sont situés plus bas dans le fichier : on envoie une erreur
	                		throw new InvalidDataException("Les paramètres du système (ligne commençant par PARAMS)\nne sont pas situés sur la première ligne du fichier (hors commentaires).");
        			
	        			// Recomputed here because dt and fa were still 0 when the constructor ran.
	        			timerPeriod = (long)(getTimeStep() / (getAccelerationFactor() / 250)) <= 0 ? 1 : (long)(getTimeStep() / (getAccelerationFactor() / 250));
	        			paramsSet = true;
	        		}
	        		else
	        			parseObjectLine(line, currentLine+1);
	        		paramLine++;
	        	}
	        	currentLine++;
	        }
			// Counts player ships only. AI ships are Spaceship subclasses, but they are excluded from
			// the one-ship limit.
			int shipCount = 0;
			for (SpaceObject o : objects)
				if (o instanceof Spaceship && !(o instanceof AiShip))
					shipCount++;
			if (shipCount > 1) /* le système exige qu'il n'y ait qu'un seul vaisseau : si au moins deux sont indiqués,
								* le chargement du fichier lance une erreur */
				throw new InvalidDataException("Plusieurs vaisseaux sont indiqués dans le fichier.\nIl n'est possible d'avoir qu'un seul vaisseau par système.");
		
			if(paramsSet == false) // aucun champ ne concernent les paramètres du système
				throw new InvalidDataException("Aucun paramètre n'a été entré pour le système.\nLes paramètres du système (ligne commençant par PARAMS)\ndoivent se situer sur la première ligne (hors commentaires).");
		}
		finally
		{
			reader.close();
		}

    }
    
    /**
     * Démarre le système, c'est-à-dire exécuter
     * périodiquement la méthode step() du système.
     * 
     * Si le système est déjà lancé, cette méthode ne fait rien.
     */
    public void start()
    {
        // Does nothing while an async computation holds stopped=true, so the timer cannot run
        // alongside it.
        if(timer == null && stopped == false)
        {
            // A daemon timer, so it does not keep the JVM alive.
            timer = new Timer(true); // on utilise un timer pour les mises à jour périodiques
            final long period = timerPeriod;
            // The first run comes one period after start. Each run advances the real elapsed time
            // by exactly the period in ms, not by the measured time.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    setElapsedTime(getElapsedTime() + period);
                    step(getElapsedTime());
                }        
            }, period, period);
            running = true;
            notifyChanged();
        }
    }
    
    /**
     * Arrête le système, c'est-à-dire arrêter
     * l'exécution périodique de la méthode step()
     * du système.
     * 
     * Si le système n'est pas lancé, cette méthode
     * ne fait rien.
     */
    public void stop()
    {
        if(timer != null)
        {
            // A cancelled Timer cannot be rescheduled. It is set to null so that start() creates a
            // new one.
            timer.cancel();
            timer.purge();
            timer = null;
            running = false;
            notifyChanged();
        }
    }

    /**
     * Exécute une étape de mise à jour du système
     * et de ses objets.
     */
    private void step(double time)
    {
    	// An object queued from outside is added here, before any iteration over the list, so the
    	// loops below do not see the list change under them.
    	// Taken and cleared under the lock, so an object set meanwhile is not lost.
    	SpaceObject pending;
    	synchronized (this) { pending = pendingObject; pendingObject = null; }
    	if(pending != null)
    	{
    		objects.add(pending);
    		notifyChanged(); // on envoie une notification de changement
    	}

		for (SpaceObject obj : objects) {
			// Ici on change l'angle de l'objet :
			obj.computeAcceleration();
			// Every object's heading grows by dt/5 each step, whether or not it is destroyed.
			obj.setHeading(obj.getHeading() + getTimeStep() / 5);
			if (!disableCollisions) {
				// Every ordered pair is visited, so collideWith runs once from each side of a
				// colliding pair.
				for (SpaceObject other : objects) {
					if (!obj.isDestroyed() && !other.isDestroyed() && obj != other && obj.intersects(other))
						obj.collideWith(other);
				}
			}
		}

    	for (SpaceObject obj : objects)
		{
			if(!obj.isDestroyed())
			{
				obj.moveBy(getTimeStep());
				if (obj instanceof Spaceship)
				{
					// With unlimitedFuel false, fuel is burnt and the ship is destroyed at 0 or
					// below. With it true, fuel is held at 100.
					if (!unlimitedFuel) {
						((Spaceship) obj).burnFuel();
						if (((Spaceship) obj).getFuel() <= 0) {
							obj.destroy();
							((Spaceship) obj).setFuel(0.0);
						}
					}
					else
						((Spaceship) obj).setFuel(100.0);
                }
				// A missile more than 1000 units from its launcher is destroyed. Missiles with no
				// launcher are exempt.
				if (obj instanceof Missile && ((Missile) obj).getLauncher() != null && obj.distanceTo(((Missile) obj).getLauncher()) > 1000) // si le missile est trop loin de son lanceur, il est détruit
					obj.destroy();
				// A trail point is added only when time modulo 10 falls within [0, dt*fa]. For
				// example, with dt=0.01 and fa=1 the window is 0.01 wide, so points are sparse.
				if (time % 10 >= 0 && time % 10 <= getTimeStep() * getAccelerationFactor()) // ajout d'un point au tracé
					obj.addTrailPoint(obj.getX(),obj.getY());
			}
			else if(obj.isDestroyed() && !obj.isExplosionEnded())
				obj.setElapsedTime((long)(obj.getElapsedTime() + (time-precTime)/time*100));
				// Note : on ne sait pas combien de millisecondes dessiner l'objet, on utilisera donc un pourcentage du temps écoulé
				// depuis le dernier dessin
		}

    	// Vérification des objectifs
		for(Objective c : goals)
		{
			// Once a goal is reached or failed, it is never re-evaluated. Satisfaction is checked
			// before violation, so it wins when both hold on the same step.
			if(!c.isReached() && !c.isFailed()) {
				if (c.isSatisfied())
					c.setReached(true);
				else if (c.isViolated())
					c.setFailed(true);
			}
		}
    	
    	// precTime holds the timer period, not a timestamp.
    	precTime = timerPeriod;
    	// Simulated time is kept in seconds. Each step adds one dt, regardless of fa.
    	simulatedTime += getTimeStep();
    }
    
    /**
     * Calcule la position à laquelle seront à
     * chaque objet après un certain nombre de
     * milisecondes, de façon asynchrone.
     * 
     * @param waitTime le temps durant lequel ces
     * 		  calculs sont effectués, en milisecondes
     */
    public void runAsync(int waitTime)
    {
    	if (!stopped)
    	{
    		if (thread != null)
	    	{
	    		// Waits for any earlier computation to finish, so that two threads never step the
	    		// system at once.
	    		try { thread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
	    	}
	    	
    		thread = new Thread(() -> {
	    		if(!stopped)
				{
					// stopped=true blocks start(), setTimeStep and setAccelerationFactor until the
					// loop ends.
					stopped = true;
					stop();
					int itWaitTime = (int)(waitTime * (getAccelerationFactor() / getTimeStep()));
					for(int i = 0; i < itWaitTime; i++)
					{
						// cancelAsync() clears stopped, which makes the loop return early. That
						// path does not reach the start() below.
						if (stopped)
						{
							setElapsedTime(getElapsedTime() + (int)((double)waitTime / itWaitTime * 1000));
							step(getElapsedTime());
						}
						else
							return;
					}

					stopped = false;
					start();
				}
	    	});
    		thread.start();
    	}
    }
    
    /**
     * Arrête le calcul asynchrone des positions
     * des objets dans la simulation.
     */
    public void cancelAsync()
    {
    	if(stopped)
    		stopped = false;
    }
    
    /**
     * Retourne si le système a été arrêté.
     * 
     * @return true si le système a été arrêté, false sinon
     */
    public boolean isStopped()
    {
    	return stopped;
    }

    /**
     * Retourne le force de gravitation utilisée pour cette simulation.
     * 
     * @return le force de gravitation utilisée pour cette simulation
     */
    public double getGravity()
    {
        return gravity;
    }

    /**
     * Retourne le pas de temps utilisé pour chaque mise à jour.
     * 
     * @return le pas de temps utilisé pour chaque mise à jour.
     */
    public double getTimeStep()
    {
        return timeStep;
    }

    /**
     * Définit le pas de temps utilisé pour chaque mise à jour.
     * 
     * @param timeStep le pas de temps utilisé pour chaque mise à jour.
     */
    public void setTimeStep(double timeStep)
    {
    	// While async computation runs, the change is ignored, but observers are still notified.
    	if(!stopped)
    		this.timeStep = timeStep;
    	notifyChanged();
    }
    
    /**
     * Retourne le facteur d'acceleration du système.
     * 
     * @return le facteur d'acceleration du système.
     */
    public double getAccelerationFactor()
    {
        return accelerationFactor;
    }
    
    /**
     * Définit le facteur d'acceleration du système.
     * 
     * @param accelerationFactor le facteur d'acceleration du système.
     */
    public void setAccelerationFactor(double accelerationFactor)
    {
    	// A running timer must be restarted for the new period to apply, because a running Timer
    	// keeps the period it was scheduled with; a paused system stays paused.
    	if(!stopped)
    	{
    		this.accelerationFactor = accelerationFactor;
    		setTimerPeriod((long)(getTimeStep() / (getAccelerationFactor() / 250)) <= 0 ? 1 : (long)(getTimeStep() / (getAccelerationFactor() / 250)));
    		if (running)
    		{
 	   			stop();
    			start();
    		}
    	}
    	notifyChanged();
    }
    
    /**
     * Définit la durée entre deux exécutions de step().
     * 
     * @param timerPeriod la durée entre deux exécutions de step() en millisecondes.
     */
    public void setTimerPeriod(long timerPeriod)
    {
    	this.timerPeriod = timerPeriod;
    }
    
    /**
     * Retourne le rayon du système, en mètres.
     * 
     * @return le rayon du système, en mètres.
     */
    public double getRadius()
    {
        return radius;
    }
    
    /**
     * Retourne le nom du fichier duquel ce système
     * a été chargé.
     * 
     * @return le nom du fichier duquel ce système
     * 		   a été chargé.
     */
    public String getFileName()
    {
    	if(file == null)
    		return "";
        // An empty string is returned when the system came from a stream.
        return file.toString();
    }
    
    /**
     * Retourne l'objet de la liste situé à l'index
     * donné. Cette méthode est similaire à celle
     * du même nom de 'List&lt;SpaceObject&gt;'.
     * 
     * @param i l'index de l'objet demandé dans la liste
     * @return l'objet de la liste situé à l'index donné
     */
    public SpaceObject getObject(int i)
    {
    	return objects.get(i);
    }
    
    /**
     * Retourne l'objet portant le nom donné.
     * 
     * Si aucun objet ne porte ce nom, la méthode retourne null. Cette
     * méthode vérifie également si le nom donné est nul ou vide.
     * 
     * @param name le nom de l'objet
     * @return l'objet correspondant au nom donné
     */
    public SpaceObject getObjectByName(String name)
    {
    	// Null or blank names match nothing. Otherwise the first object with exactly this name
    	// (case-sensitive) is returned.
    	if(name == null || name.trim().equals(""))
    		return null;
    	
    	for(SpaceObject o : objects)
    		if(o.getName().equals(name))
    			return o;
    	return null;
    }
    
    /**
     * Retourne la liste des objets de ce système.
     * 
     * @return la liste des objets de ce système
     */
    public List<SpaceObject> getObjects()
    {
        return objects;
    }

    /**
     * Returns the first non-AI Spaceship, or null if there is none.
     */
    public Spaceship getSpaceship()
    {
    	for (SpaceObject o : objects)
			if (o instanceof Spaceship && !(o instanceof AiShip))
				return (Spaceship)o;
    	return null;
    }
    
    /**
     * Définit l'objet à ajouter lors de la prochaine
     * mise à jour du système et de ses objets.
     * 
     * @param o l'objet à ajouter lors de la prochaine mise à jour
     */
    public synchronized void setPendingObject(SpaceObject o)
    {
    	// Only one object can be pending. A second call before the next step replaces the first.
    	pendingObject = o;
    }

    /**
     * Retourne le nombre d'objets de ce système (vaisseau inclus).
     * 
     * @return le nombre d'objets de ce système (vaisseau inclus).
     */
    public int getObjectCount()
    {
    	return objects.size();
    }
    
    /**
     * Retourne le temps réel écoulé depuis le lancement du système (en millisecondes).
     * 
     * @return le temps réel écoulé depuis le lancement du système (en millisecondes)
     */
    public double getElapsedTime()
    {
    	return elapsedTime;
    }
    
    /**
     * Définit le nombre de millisecondes écoulées depuis le lancement du système.
     * 
     * @param elapsedTime le nombre de millisecondes écoulées depuis le lancement du système
     */
    public void setElapsedTime(double elapsedTime)
    {
    	this.elapsedTime = elapsedTime;
    }
    
    /**
     * Retourne si le système est en cours d'exécution.
     * 
     * @return si le système est en cours d'exécution
     */
    public boolean isRunning()
    {
    	return running;
    }
    
    /**
     * Notifie les observers qu'un changement a eu lieu.
     */    
    public void notifyChanged()
    {
    	// Without setChanged(), Observable.notifyObservers() does nothing.
    	setChanged();
    	notifyObservers();
    }
    
    /**
     * Accepts several spellings for each integrator. An unknown or null name returns false and
     * keeps the current solver. parseParams ignores this result.
     */
    public boolean setSolver(String solveur)
    {
    	if(solveur != null)
    	{
		    switch(solveur.trim().toLowerCase())
		    {
		    	case "eulerexplicite": solver = new EulerExplicit(); return true;
		    	case "eulerimplicite": solver = new EulerImplicit(); return true;
		    	case "euler-explicite": solver = new EulerExplicit(); return true;
		    	case "euler-implicite": solver = new EulerImplicit(); return true;
		    	case "euler explicite": solver = new EulerExplicit(); return true;
		    	case "euler implicite": solver = new EulerImplicit(); return true;
		    	case "rk4": solver = new RungeKutta4(); return true;
			    case "runge-kutta": solver = new RungeKutta4(); return true;
			    case "rungekutta": solver = new RungeKutta4(); return true;
		    }
    	}
    	return false;
    }
    
    public Updatable getSolver()
    {
    	return solver;
    }
    
    public double getSimulatedTimeMs()
    {
    	// Stored in seconds, exposed in ms. getParamsString divides by 1000 again so that the
    	// saved value reloads unchanged.
    	return simulatedTime * 1000;
    }
    
    @Override
    public String toString()
    {
    	String ret = "[Système] gravité = " + getGravity() + " ; dt = " + getTimeStep() + " ; fa = " + getAccelerationFactor() + " ; rayon = " + getRadius() + " ; nom fichier = \"" + getFileName() + "\" ; lancé ? " + isRunning() + " ; temps écoulé : " + elapsedTime + " ms\n" + 
    				 " ; temps simulé : \n" + getSimulatedTimeMs() + " ms\nSolveur : " + getSolver().getName() + "\nObjets :\n";
    	for(SpaceObject o : this.objects)
    		ret += "* " + o + "\n";
    	return ret;
    }
    
    public String getDescription()
    {
    	return "Gravité : " + getGravity() + "\nPas de temps (dt) : " + Math.round(getTimeStep()*10000)/10000.0 + "\nFacteur d'accélération : " + Math.round(getAccelerationFactor()*100)/100.0 + "\nSolveur : " + getSolver().getName() + "\nTemps écoulé : " + formatTime(getElapsedTime()) + "\nTemps simulé : " + formatTime(getSimulatedTimeMs());
    }
    
    public String getParamsString()
    {
    	return "PARAMS G=" + getGravity() + " dt=" + getTimeStep() + " fa=" + getAccelerationFactor() + " rayon=" + getRadius() + " tempsecoule=" + getElapsedTime() + " tempssimule=" + getSimulatedTimeMs()/1000 + " prectime=" + precTime + " solveur=" + getSolver().getName();
    }
    
    /**
     * The timer is stopped first, so the state cannot change while the text is built. Saving does
     * not restart it.
     *
     * @throws FileNotFoundException si le fichier ne peut pas être ouvert en écriture
     */
    public void save(String newPath, double[] camera, boolean maximized, boolean fullscreen, boolean disableTraces, boolean disableTracesPrecalc, boolean showReferenceFrame, double[] windowSize, double[] windowPosition, String selectedObject) throws FileNotFoundException {
    	stop();
    	String text = this.getParamsString();
    	if (camera != null)
    		text += " zoom=" + camera[0] + " camerax=" + camera[1] + " cameray=" + camera[2];
    	if (maximized)
    		text += " maximized=true";
    	if (fullscreen)
			text += " fullscreen=true";
		if (disableTraces)
			text += " desactivertraces=true";
		if (disableTracesPrecalc)
			text += " desactivertracesprecalcul=true";
		if (showReferenceFrame)
			text += " activerrepere=true";
		if (windowSize != null)
			text += " fenetrelongueur=" + windowSize[0] + " fenetrelargeur=" + windowSize[1];
		if (windowPosition != null)
			text += " fenetrex=" + windowPosition[0] + " fenetrey=" + windowPosition[1];
		if (disableCollisions)
			text += " desactivercollisions=true";
		if (unlimitedFuel)
			text += " carburantillimite=true";
		if (selectedObject != null && !selectedObject.trim().equals("") && !selectedObject.toLowerCase().equals("vue libre"))
			text += " objetselectionne=" + selectedObject.replace(" ", "");
		text += "\n";

		for(SpaceObject o : objects)
		{
			text += o.describeLong();
			// Destroyed objects carry their destruction state so that the animation can resume
			// after reloading.
			if (o.isDestroyed())
			{
				text += " detruit=true";
				text += " timedestroyed=" + o.getDestroyTime();
				text += " currenttimedestroyedanimation=" + o.getElapsedTime();
				text += " destroyedanimationend=" + o.isExplosionEnded();
			}
			text += "\n";
		}
		for (Objective o : goals)
			text += o.describe() + "\n";
    	
    	// A path that cannot be opened throws to the caller, and nothing is written.
    	PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(newPath), Charset.forName("UTF-8")));
    	writer.println(text);
    	writer.close();
    }

    public double[] getCamera()
    {
    	if (camera == null) // la caméra n'a pas été configurée
    		return null;
    	// Returns a copy, so callers cannot change the stored camera.
    	return new double[]{camera[0], camera[1], camera[2]};
    }

	public boolean isFullscreen()
	{
		return fullscreen;
	}

    public boolean isMaximized()
    {
    	return maximized;
    }

    public void setUnlimitedFuel(boolean unlimitedFuel)
    {
		this.unlimitedFuel = unlimitedFuel;
	}

    public double[] getWindowSize()
    {
    	if (windowSize == null)
    		return null;
    	return new double[]{windowSize[0], windowSize[1]};
    }

    public double[] getWindowPosition()
    {
    	if (windowPosition == null)
    		return null;
    	return new double[]{windowPosition[0], windowPosition[1]};
    }

	public String getSelectedObject()
	{
		return selectedObject;
	}

	public boolean isDisableTraces()
	{
		return disableTraces;
	}

	public boolean isDisableTracesPrecalc()
	{
		return disableTracesPrecalc;
	}

	public boolean isShowReferenceFrame()
	{
		return showReferenceFrame;
	}

	public int getGoalCount()
	{
		return goals.size();
	}

	public boolean isGoalAchieved(int i)
	{
    	return goals.get(i).isReached();
	}

	public boolean isGoalFailed(int i)
	{
		return goals.get(i).isFailed();
	}

	public String getGoalDescription(int i)
	{
    	return goals.get(i).getDescription();
	}

	/**
	 * Example: 3723004 ms gives "01:02:03.4". The milliseconds field is not zero-padded.
	 */
	private String formatTime(double miliseconds)
	{
    	return String.format("%02d:%02d:%02d.%d",
		    	(long)(miliseconds/3600000), // heures
			    (long)(miliseconds/60000) % 60, // minutes
			    (long)(miliseconds/1000) % 60, // secondes
			    (long)(miliseconds) % 1000); // miliesecondes
	}

	public void disableCollisions()
	{
		this.disableCollisions = true;
	}

	@Override
    public boolean equals(Object obj)
    {
		if(!(obj instanceof PhysicsSystem))
			return false;
		
		boolean objectsIdentical = true;
		// Equal objects requires both lists to be non-empty and this list to be no longer than the
		// other. Objects are then compared by index, and extra objects in the other system are
		// ignored.
		if(getObjectCount() > ((PhysicsSystem)obj).getObjectCount() || getObjectCount() <= 0 || ((PhysicsSystem)obj).getObjectCount() <= 0)
			objectsIdentical = false;
		else
			for(int i = 0; i < getObjectCount(); i++)
				if(!getObject(i).equals(((PhysicsSystem)obj).getObject(i)))
					objectsIdentical = false;
		
        return  getGravity() == ((PhysicsSystem)obj).getGravity() &&
				getTimeStep() == ((PhysicsSystem)obj).getTimeStep() &&
				getAccelerationFactor() == ((PhysicsSystem)obj).getAccelerationFactor() &&
				getRadius() == ((PhysicsSystem)obj).getRadius() &&
				objectsIdentical;
    }

    public double getShipPosX()
	{
		// Throws NullPointerException when the system has no player ship. The same applies to the
		// three getters below.
		return this.getSpaceship().getX();
	}

	public double getShipPosY()
	{
		return this.getSpaceship().getY();
	}

	public double getShipVitX()
	{
		return this.getSpaceship().getVitX();
	}

	public double getShipVitY()
	{
		return this.getSpaceship().getVitY();
	}
	
}
